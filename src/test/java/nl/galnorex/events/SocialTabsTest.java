package nl.galnorex.events;

import static nl.galnorex.events.TestSupport.openFromMain;
import static nl.galnorex.events.TestSupport.tabTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.GridView;

import com.facebook.Session;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The social screen (J10-J12) opened from MainActivity. Facebook can't be reached here, so the
 * event lookup fails as it does offline.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTabsTest {

	@Before
	public void setUp() {
		Session.setActiveSession(null);
	}

	private static SocialTabs openSocial(String storedEventId) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("facebook-event-id", storedEventId).commit();
		return openFromMain(R.id.main_button_network, SocialTabs.class);
	}

	private static void showTab(SocialTabs social, String tag) {
		((FragmentTabHost) social.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		social.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void storedEventIdGivesFacebookTabsAndFailedLookupKeepsIt() {
		SocialTabs social = openSocial("123");
		assertEquals(Arrays.asList("Facebook", "Vrienden", "Tweets"), tabTexts(social));
		assertEquals("123", PreferenceManager.getDefaultSharedPreferences(social).getString("facebook-event-id", ""));
	}

	@Test
	public void withoutEventIdOnlyTweetsTabIsShown() {
		assertEquals(Arrays.asList("Tweets"), tabTexts(openSocial("")));
	}

	@Test
	public void friendsTabWithClosedSessionShowsEmptyGridAndDisabledRsvp() {
		// Logged out: the active session is closed.
		Session session = new Session(RuntimeEnvironment.getApplication());
		session.close();
		Session.setActiveSession(session);
		SocialTabs social = openSocial("123");
		showTab(social, "Facebook");
		assertEquals(0, ((GridView) social.findViewById(R.id.social_selection_friendgrid)).getAdapter().getCount());
		assertFalse(social.findViewById(R.id.social_selection_rsvpbutton).isEnabled());
	}

	@Test
	public void tweetsTabLoadsTweetsUrl() {
		SocialTabs social = openSocial("");
		showTab(social, "Tweets");
		WebView webView = (WebView) social.findViewById(R.id.tweets_webview);
		assertEquals(social.getString(R.string.tweets_url), shadowOf(webView).getLastLoadedUrl());
	}
}
