/*
 * Shows the user's favourite events in tabs built from the dates that have favourites, or a long
 * toast when there are none yet.
 */
package nl.galnorex.events;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.Toast;

import nl.galnorex.events.util.DatabaseHelper;
import nl.galnorex.events.util.EventListHelper;

public class PersonalActivity extends Activity {
	private DatabaseHelper mDatabaseHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);

		TabHost h = (TabHost)findViewById(android.R.id.tabhost);
		// setup is required before tabs can be added to a TabHost that is found by id rather than
		// hosted by a TabActivity.
		h.setup();
		mDatabaseHelper = DatabaseHelper.getInstance(this.getApplicationContext());

		// Tabs are only built when at least one favourite exists, so an empty list gets the notice
		// instead of empty tabs.
		if(mDatabaseHelper.getFavouriteCount() > 0)	{
			EventListHelper eventListHelper = new EventListHelper(this, h);			
			eventListHelper.setFavouriteOnly(true);
			eventListHelper.generateTabs(mDatabaseHelper.getFavouriteDates());
		} else {
			Toast.makeText(this, "Je persoonlijke lijst is nog leeg.\nJe kan programmaonderdelen toevoegen door gebruik te maken van het hartje in de programmalijst.", Toast.LENGTH_LONG).show();
		}
	}
}
