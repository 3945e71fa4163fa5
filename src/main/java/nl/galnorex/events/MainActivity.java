/*
 * Acts as the app's start screen. Each of three buttons starts its own activity through an
 * explicit intent, and the options menu's messages item starts the messages screen. The click
 * listeners are wired once in onCreate, after setContentView, because findViewById only finds the
 * buttons once the layout is in place.
 */
package nl.galnorex.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Home screen of the app: opens the schedule, the personal list and the social screen, and the
 * messages from the options menu.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		openOnClick(R.id.main_button_program, ScheduleActivity.class);
		openOnClick(R.id.main_button_personal, PersonalActivity.class);
		openOnClick(R.id.main_button_network, SocialTabs.class);
	}
	
	/**
	 * Makes the button with the given id start the given activity.
	 */
	private void openOnClick(int buttonId, final Class<?> activity) {
		// The activity class is captured as a final parameter, so each listener keeps the screen
		// it was given.
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, activity));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == R.id.menu_messages ) {
			startActivity(new Intent(this, Messages.class));
			return true;
		}
		// Items other than messages fall through to the platform's default handling.
		return super.onOptionsItemSelected(item);
	}
}
