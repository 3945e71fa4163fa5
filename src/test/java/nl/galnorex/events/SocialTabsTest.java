/*
 * Tests the social screen, whose tabs appear only after the Facebook event lookup ends. No network
 * is available here, so the lookup always fails and leaves the stored event id untouched. The tabs
 * shown therefore follow the id written to preferences before the screen opens. Each test starts
 * with no active session, and some then set an open or a closed one to reach the states of the
 * friend grid.
 */
package nl.galnorex.events;

import static nl.galnorex.events.TestSupport.openFromMain;
import static nl.galnorex.events.TestSupport.tabTexts;
import static org.junit.Assert.assertEquals;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabWidget;

import com.facebook.AccessToken;
import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import nl.galnorex.events.fragments.SelectionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The social screen opened from MainActivity. Facebook can't be reached here, so the
 * event lookup fails as it does offline.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTabsTest {

	@Before
	public void setUp() {
		// Clears any session left active by an earlier test.
		Session.setActiveSession(null);
	}

	/**
	 * The id is written before the screen opens, because the failing lookup keeps whatever is
	 * stored.
	 */
	private static SocialTabs openSocial(String storedEventId) throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("facebook-event-id", storedEventId).commit();
		SocialTabs social = openFromMain(R.id.main_button_network, SocialTabs.class);
		waitForTabs(social);
		return social;
	}

	/** The tabs come once the event lookup has finished. */
	private static int waitForTabs(SocialTabs social) throws InterruptedException {
		// The tab widget is only in the view tree once the lookup has ended, so null means the
		// lookup is still running.
		TestSupport.waitUntil(() -> social.findViewById(android.R.id.tabs) != null);
		return ((TabWidget) social.findViewById(android.R.id.tabs)).getTabCount();
	}

	private static void showTab(SocialTabs social, String tag) {
		((FragmentTabHost) social.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Runs the fragment transaction of the tab switch right away, so the new tab's views can
		// be found at once.
		social.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void storedEventIdGivesFacebookTabsAndFailedLookupKeepsIt() throws Exception {
		SocialTabs social = openSocial("123");
		assertEquals(Arrays.asList("Facebook", "Vrienden", "Tweets"), tabTexts(social));
		// The failed lookup did not overwrite the stored id.
		assertEquals("123", PreferenceManager.getDefaultSharedPreferences(social).getString("facebook-event-id", ""));
	}

	@Test
	public void withoutEventIdOnlyTweetsTabIsShown() throws Exception {
		// An empty stored id gives only the tweets tab.
		assertEquals(Arrays.asList("Tweets"), tabTexts(openSocial("")));
	}

	@Test
	public void screenIsUpWhileTheEventLookupWaits() throws Exception {
		// The lookup queues behind this task, as on a slow network.
		CountDownLatch network = new CountDownLatch(1);
		// AsyncTask.execute uses the serial executor, so the lookup task the screen starts waits
		// until this runnable returns.
		AsyncTask.execute(() -> {
			try {
				// The wait is bounded at 5 seconds, so the test can't hang if countDown is never
				// reached.
				network.await(5, SECONDS);
			} catch (InterruptedException e) {
			}
		});
		SocialTabs social = openFromMain(R.id.main_button_network, SocialTabs.class);
		// The screen is already built, without tabs, while the lookup waits in the queue.
		assertNull(social.findViewById(android.R.id.tabs));
		network.countDown();
		// Once the blocker is released, the lookup fails; with no id stored, a single tab follows.
		assertEquals(1, waitForTabs(social));
	}

	@Test
	public void failedFriendLookupIsShownAndFoundFriendsStayAfterSwitchingTabs() throws Exception {
		// An open session with a placeholder token makes the Facebook tab start a friend lookup.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
			AccessToken.createFromExistingAccessToken("token", null, new Date(), null, null), null);
		SocialTabs social = openSocial("123");
		showTab(social, "Facebook");
		// Facebook can't be reached here, so the friend lookup fails.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Polls until the progress dialog is dismissed, which happens once the failing lookup
		// returns.
		TestSupport.waitUntil(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertEquals("Fout opgetreden", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		
		// As after a lookup that found one friend.
		Field friends = SelectionFragment.class.getDeclaredField("mFriendList");
		friends.setAccessible(true);
		// The private list is replaced by reflection on the Facebook tab's fragment, found by its
		// tab tag.
		friends.set(social.getSupportFragmentManager().findFragmentByTag("Facebook"),
			Arrays.asList(Collections.singletonMap("uid", "4")));
		showTab(social, "Tweets");
		// Switching away and back rebuilds the tab's view, and the grid must be filled again from
		// the kept list, giving one entry.
		showTab(social, "Facebook");
		assertEquals(1, ((GridView) social.findViewById(R.id.social_selection_friendgrid)).getAdapter().getCount());
	}

	@Test
	public void friendsTabWithClosedSessionShowsEmptyGridAndDisabledRsvp() throws Exception {
		// Logged out: the active session is closed.
		Session session = new Session(RuntimeEnvironment.getApplication());
		// The session is closed as soon as it is created, yet it is still set as the active one.
		session.close();
		Session.setActiveSession(session);
		SocialTabs social = openSocial("123");
		showTab(social, "Facebook");
		assertEquals(0, ((GridView) social.findViewById(R.id.social_selection_friendgrid)).getAdapter().getCount());
		// With no open session, the RSVP button is disabled.
		assertFalse(social.findViewById(R.id.social_selection_rsvpbutton).isEnabled());
	}

	@Test
	public void tweetsTabLoadsTweetsUrl() throws Exception {
		SocialTabs social = openSocial("");
		showTab(social, "Tweets");
		WebView webView = (WebView) social.findViewById(R.id.tweets_webview);
		// The shadow records the last URL passed to loadUrl; no page is fetched.
		assertEquals(social.getString(R.string.tweets_url), shadowOf(webView).getLastLoadedUrl());
	}
}
