package nl.galnorex.events;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.widget.UserSettingsFragment;

import nl.galnorex.events.fragments.SelectionFragment;
import nl.galnorex.events.fragments.TweetsFragment;
import nl.galnorex.events.http.HTTPFacebookEventTask;

/**
 * Activity for the social component of the application.
 * Tabs for Facebook and Twitter have been created.
 */

public class SocialTabs extends FragmentActivity {

	private FragmentTabHost mFragmentTabHost;
	private HTTPFacebookEventTask mLookupTask;
	
	@Override
	protected void onResume() {
		super.onResume();
		//Perform Facebook event lookup. The screen does not wait for it: the tabs are set up when it
		//has finished, so the event id read there holds its result. A failed lookup leaves whatever
		//id is stored, which may be empty.
		if (mFragmentTabHost == null) {
			mLookupTask = new HTTPFacebookEventTask(this) {
				@Override
				protected void onPostExecute(Void result) {
					setupTabs();
				}
			};
			mLookupTask.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No tabs are added while the screen is away; onResume starts the lookup again.
		if (mLookupTask != null) {
			mLookupTask.cancel(false);
		}
	}

	private void setupTabs() {
		//Obtain facebook event id.
		String eventId = PreferenceManager.getDefaultSharedPreferences(this).getString("facebook-event-id", ""); 
		
		// The layout is shown once it holds its tabs: FragmentTabHost needs one when it is attached.
		View content = getLayoutInflater().inflate(R.layout.activity_social_tabs, null);
		//Retrieve tab widget.
		mFragmentTabHost = (FragmentTabHost)content.findViewById(android.R.id.tabhost);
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
		setContentView(content);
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
