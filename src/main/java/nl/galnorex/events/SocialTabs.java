package nl.galnorex.events;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.widget.UserSettingsFragment;

import java.util.concurrent.ExecutionException;

import nl.galnorex.events.fragments.SelectionFragment;
import nl.galnorex.events.fragments.TweetsFragment;
import nl.galnorex.events.http.HTTPFacebookEventTask;

/**
 * Activity for the social component of the application.
 * Tabs for Facebook and Twitter have been created.
 */

public class SocialTabs extends FragmentActivity {

	private FragmentTabHost mFragmentTabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get() makes onCreate wait for the Facebook event lookup, so the event id read below
		// already holds that lookup's result.
		setContentView(R.layout.activity_social_tabs);

		//Perform Facebook event lookup.
		try {
			(new HTTPFacebookEventTask(this)).execute().get();
		} catch (InterruptedException e) {
			// Interruption or failure is only logged. Setup continues with whatever id is stored,
			// which may be empty.
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		//Obtain facebook event id.
		String eventId = PreferenceManager.getDefaultSharedPreferences(this).getString("facebook-event-id", ""); 
		
		//Retrieve tab widget.
		mFragmentTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Tab looks come from the tab_solid layout, so the default dividers are removed.
		mFragmentTabHost.getTabWidget().setDividerDrawable(null);
		
		
		//Add Facebook friend tab if an event id could be found.
		if(!"".equals(eventId)){
			// Both Facebook tabs need an event id. The Tweets tab is always added, after them.
			mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("FacebookUser").setIndicator(createTabField("Facebook")), UserSettingsFragment.class, null);
			mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("Facebook").setIndicator(createTabField("Vrienden")), SelectionFragment.class, null);
		}
	
		//Add Twitter tab.
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("Tweets").setIndicator(createTabField("Tweets")), TweetsFragment.class, null);
	}

	/**
	 * Custom tab field.
	 * @param text Label
	 * @return View to be inserted into tab.
	 */
	private View createTabField(String text) {
		// Inflated without a parent because the tab host attaches the view itself.
		View v = LayoutInflater.from(this).inflate(R.layout.tab_solid, null);
		TextView tv = (TextView) v.findViewById(R.id.tabsText);
		tv.setText(text);
		return v;
	}

}
