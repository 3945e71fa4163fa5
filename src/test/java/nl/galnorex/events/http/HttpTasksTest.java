/*
 * Feeds altered copies of the stub schedule and hand-written Graph search answers straight into
 * the tasks' processResultString, with no network involved. Parsing runs on one new worker thread
 * and counting on another, each waited for up to 10 seconds. The count therefore reflects what the
 * database holds after the writer thread has finished.
 */
package nl.galnorex.events.http;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import nl.galnorex.events.TestSupport;
import nl.galnorex.events.util.DatabaseHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTasksTest {

	private static JSONArray stubSchedule() throws Exception {
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/schedule.json")), "UTF-8"));
	}

	/** As in the app: parsed on a worker thread; the stored events are counted from another one. */
	private static int storeAndCount(JSONArray schedule) throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final String body = schedule.toString();
		// get rethrows any exception thrown by processResultString, which fails the test.
		Executors.newSingleThreadExecutor().submit(() -> new HTTPJsonEventTask(context, null).processResultString(body)).get(10, SECONDS);
		return Executors.newSingleThreadExecutor().submit(() -> DatabaseHelper.getInstance(context).getEventCount()).get(10, SECONDS);
	}

	@Test
	public void badEntriesAreLeftOutAndAnEventWithoutArtistsKeepsTheStoredEvents() throws Exception {
		TestSupport.resetDatabase();
		JSONArray schedule = stubSchedule();
		schedule.getJSONObject(0).remove("title");
		schedule.getJSONObject(1).getJSONArray("artists").getJSONObject(0).remove("image");
		schedule.getJSONObject(3).getJSONArray("artists").getJSONObject(0).put("id", "a4");
		// After these three edits, four of the stub's five events are stored, and the rest of the
		// schedule is still processed.
		assertEquals(4, storeAndCount(schedule));
		
		schedule = stubSchedule();
		// In an otherwise valid schedule, one event now lacks its artists array. The count stays
		// at four, so this answer doesn't replace what is already stored.
		schedule.getJSONObject(1).remove("artists");
		assertEquals(4, storeAndCount(schedule));
	}

	@Test
	public void graphSearchAnswerStoresFirstEventIdAndEmptyAnswerKeepsIt() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		HTTPFacebookEventTask task = new HTTPFacebookEventTask(context);
		
		// The answer holds two results, and only the first one's id is stored.
		task.processResultString("{\"data\":[{\"id\":\"456\",\"name\":\"Festival\"},{\"id\":\"789\"}]}");
		assertEquals("456", preferences.getString("facebook-event-id", ""));
		// An empty data array leaves the earlier id in place.
		task.processResultString("{\"data\":[]}");
		assertEquals("456", preferences.getString("facebook-event-id", ""));
	}
}
