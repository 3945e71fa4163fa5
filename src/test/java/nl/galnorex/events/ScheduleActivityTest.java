/*
 * Drives ScheduleActivity, PersonalActivity and MapActivity as a user would, against a loopback
 * server that serves the stub schedule. Each test starts from a reset database, so every schedule
 * begins empty. Most tests first call openUpdatedSchedule, which declines the empty-schedule offer
 * and loads through the menu, and then read tab labels and expandable-list rows. Failures are
 * simulated by changing TestSupport's stub status or answering file in the middle of a test.
 */
package nl.galnorex.events;

import static nl.galnorex.events.TestSupport.answer;
import static nl.galnorex.events.TestSupport.answerYes;
import static nl.galnorex.events.TestSupport.openFromMain;
import static nl.galnorex.events.TestSupport.tabTexts;
import static nl.galnorex.events.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import nl.galnorex.events.util.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The schedule, the personal list and the map, each opened from MainActivity, with
 * stubs/schedule.json served on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
	/**
	 * Started anew in setUp and stopped in tearDown, so the port from schedule_url is free for the
	 * next test.
	 */
	private HttpServer mServer;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDatabase();
		mServer = TestSupport.serveStubs();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, without waiting for exchanges still in progress.
		mServer.stop(0);
	}

	/** Opens the empty schedule, declines the offer and downloads through the menu. */
	private ScheduleActivity openUpdatedSchedule() throws Exception {
		// A schedule with no events shows its offer dialog straight away, and declining it leaves
		// the download to the menu item.
		ScheduleActivity schedule = openFromMain(R.id.main_button_program, ScheduleActivity.class);
		answer(AlertDialog.BUTTON_NEGATIVE);
		shadowOf(schedule).clickMenuItem(R.id.updateSchedule);
		// waitForToast keeps idling until the background download posts its toast, so the tabs are
		// built once this returns.
		assertEquals("Programmalijst bijgewerkt", waitForToast());
		return schedule;
	}

	private static ExpandableListView currentList(Activity activity) {
		// Each tab of the TabHost holds its own ExpandableListView, and getCurrentView gives the
		// one for the selected tab.
		return (ExpandableListView) ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentView();
	}

	/** The opened view of an event row of the current tab. */
	private static View openRow(Activity activity, int group) {
		ExpandableListView list = currentList(activity);
		list.expandGroup(group);
		// The child view is built straight from the adapter with a null convertView, so each call
		// returns a new view.
		return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void emptyScheduleOfferDownloadsOnYes() throws Exception {
		ScheduleActivity schedule = openFromMain(R.id.main_button_program, ScheduleActivity.class);
		// An empty database makes the schedule offer a download as soon as it opens.
		assertEquals("Leeg programma", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answerYes();
		
		assertEquals("Programmalijst bijgewerkt", waitForToast());
		// The stub's events fall on two dates, giving one tab per date.
		assertEquals(Arrays.asList("19 juni", "20 juni"), tabTexts(schedule));
	}

	@Test
	public void emptyScheduleIsOfferedOnlyOnce() throws Exception {
		openFromMain(R.id.main_button_program, ScheduleActivity.class);
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Clearing the recorded dialog makes the null check below see only dialogs from the second
		// opening.
		ShadowAlertDialog.reset();
		
		openFromMain(R.id.main_button_program, ScheduleActivity.class);
		// The earlier refusal is remembered, so the second opening shows no offer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateBuildsTabsPerDateAndFailureKeepsOldEvents() throws Exception {
		ScheduleActivity schedule = openUpdatedSchedule();
		assertEquals(Arrays.asList("19 juni", "20 juni"), tabTexts(schedule));
		assertEquals(5, DatabaseHelper.getInstance(schedule).getEventCount());
		
		// From here on, every stub answer is a 500 with an empty body.
		TestSupport.stubStatus = 500;
		ShadowToast.reset();
		shadowOf(schedule).clickMenuItem(R.id.updateSchedule);
		assertEquals("Kon programmalijst niet bijwerken", waitForToast());
		// A failed update leaves both the stored events and the tabs as they were.
		assertEquals(5, DatabaseHelper.getInstance(schedule).getEventCount());
		assertEquals(Arrays.asList("19 juni", "20 juni"), tabTexts(schedule));
		
		// A page that is not the schedule fails too.
		TestSupport.stubStatus = 200;
		// A 200 answer whose body is an HTML page must also end in the failure toast, with the
		// count unchanged.
		TestSupport.stubFile = "tweets.html";
		ShadowToast.reset();
		shadowOf(schedule).clickMenuItem(R.id.updateSchedule);
		assertEquals("Kon programmalijst niet bijwerken", waitForToast());
		assertEquals(5, DatabaseHelper.getInstance(schedule).getEventCount());
	}

	@Test
	public void openedRowShowsEventDetailsAndArtists() throws Exception {
		ScheduleActivity schedule = openUpdatedSchedule();
		ExpandableListView list = currentList(schedule);
		// The first date's tab holds three events, shown as groups in list order.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertEquals("Jazz in het park", text(group, android.R.id.text1));
		// The group's second line joins the location, the start time and the end time with " - ".
		assertEquals("Parktent - 16:00 - 18:00", text(group, android.R.id.text2));
		
		View row = openRow(schedule, 1);
		assertEquals("Parktent", text(row, R.id.list_item_location));
		assertEquals("Een middag jazz onder de bomen.", text(row, R.id.list_item_description));
		// With two genres the label is plural and the names are joined by a comma; with one genre
		// it is singular, as checked further down.
		assertEquals("Genres: Jazz, Soul", text(row, R.id.list_item_genres));
		View artists = row.findViewById(R.id.list_item_artist_layout);
		assertEquals("Trio Noord", text(artists, R.id.artist_name));
		assertEquals("Jazz uit Groningen.", text(artists, R.id.artist_description));
		
		View first = openRow(schedule, 0);
		assertEquals("Genre: Pop", text(first, R.id.list_item_genres));
		assertEquals(1, ((ViewGroup) first.findViewById(R.id.list_item_image_layout)).getChildCount());
	}

	@Test
	public void locationFilterAppliesAndStaysOnReopen() throws Exception {
		ScheduleActivity schedule = openUpdatedSchedule();
		shadowOf(schedule).clickMenuItem(R.id.filterSchedule);
		// idle lets the dialog's list be laid out, so its items can be read and clicked.
		TestSupport.idle();
		ShadowAlertDialog filter = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The filter dialog offers one item for each distinct location of the stored events.
		assertArrayEquals(new CharSequence[] { "Hoofdpodium", "Kerkplein", "Parktent" }, filter.getItems());
		filter.clickOnItem(0);
		// Toggling items 0 and 2 and confirming leaves one date tab, which holds a single event.
		filter.clickOnItem(2);
		answerYes();
		assertEquals(Arrays.asList("19 juni"), tabTexts(schedule));
		assertEquals(1, currentList(schedule).getExpandableListAdapter().getGroupCount());
		
		// A change that is cancelled is dropped.
		shadowOf(schedule).clickMenuItem(R.id.filterSchedule);
		TestSupport.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Item 2 is toggled, but the dialog is cancelled instead of confirmed.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		TestSupport.idle();
		
		// Reopened, the filter holds the applied choice: applying it again changes nothing.
		shadowOf(schedule).clickMenuItem(R.id.filterSchedule);
		answerYes();
		assertEquals(Arrays.asList("19 juni"), tabTexts(schedule));
	}

	@Test
	public void favouriteAddedFromScheduleIsRemovedFromPersonalList() throws Exception {
		ScheduleActivity schedule = openUpdatedSchedule();
		// The row's button on the schedule asks whether to add the event to the personal list.
		openRow(schedule, 0).findViewById(R.id.list_item_button).performClick();
		assertEquals("Aan je persoonlijke lijst toevoegen?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answerYes();
		assertEquals("Opening toegevoegd aan je persoonlijke lijst.", ShadowToast.getTextOfLatestToast());
		
		PersonalActivity personal = openFromMain(R.id.main_button_personal, PersonalActivity.class);
		// The personal screen reads the favourites from the same database, so the one event just
		// added gives one date tab.
		assertEquals(Arrays.asList("19 juni"), tabTexts(personal));
		View row = openRow(personal, 0);
		assertEquals("Hoofdpodium", text(row, R.id.list_item_location));
		row.findViewById(R.id.list_item_button).performClick();
		assertEquals("Van je persoonlijke lijst verwijderen?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answerYes();
		assertEquals("Opening verwijderd van je persoonlijke lijst.", ShadowToast.getTextOfLatestToast());
		// Removing the last favourite leaves no tabs at all.
		assertTrue(tabTexts(personal).isEmpty());
		assertEquals(0, DatabaseHelper.getInstance(personal).getFavouriteCount());
	}

	@Test
	public void emptyPersonalListShowsToast() {
		openFromMain(R.id.main_button_personal, PersonalActivity.class);
		// Only the start of the toast text is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Je persoonlijke lijst is nog leeg."));
	}

	@Test
	public void placeButtonOpensMapAtTheEvent() throws Exception {
		ScheduleActivity schedule = openUpdatedSchedule();
		// The location button asks for confirmation before opening the map.
		openRow(schedule, 0).findViewById(R.id.list_item_location_button).performClick();
		assertEquals("Op kaart tonen?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answerYes();
		
		Intent intent = shadowOf(schedule).getNextStartedActivity();
		// The intent carries the event's coordinates as double extras, compared within 1e-9.
		assertEquals(52.0907, intent.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(5.1214, intent.getDoubleExtra("longitude", 0), 1e-9);
		MapActivity map = TestSupport.start(intent, MapActivity.class);
		// Starting MapActivity with that intent only checks that the map fragment exists;
		// onMapReady is not waited for.
		assertTrue(map.getFragmentManager().findFragmentById(R.id.map) instanceof MapFragment);
	}
}
