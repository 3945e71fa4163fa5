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

	@Test
	public void entryWithoutArtistsKeepsEarlierEventsAndEndsTheTransaction() throws Exception {
		TestSupport.resetDatabase();
		final Context context = RuntimeEnvironment.getApplication();
		JSONArray schedule = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/schedule.json")), "UTF-8"));
		schedule.getJSONObject(1).remove("artists");
		final String body = schedule.toString();
		
		// As in the app: parsed on a worker thread, read from another one.
		Executors.newSingleThreadExecutor().submit(() -> new HTTPJsonEventTask(context, null).processResultString(body)).get(10, SECONDS);
		int count = Executors.newSingleThreadExecutor().submit(() -> DatabaseHelper.getInstance(context).getEventCount()).get(10, SECONDS);
		assertEquals(1, count);
	}

	@Test
	public void graphSearchAnswerStoresFirstEventIdAndEmptyAnswerKeepsIt() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		HTTPFacebookEventTask task = new HTTPFacebookEventTask(context);
		
		task.processResultString("{\"data\":[{\"id\":\"456\",\"name\":\"Festival\"},{\"id\":\"789\"}]}");
		assertEquals("456", preferences.getString("facebook-event-id", ""));
		task.processResultString("{\"data\":[]}");
		assertEquals("456", preferences.getString("facebook-event-id", ""));
	}
}
