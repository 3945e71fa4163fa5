/*
 * Gathers the helpers the UI tests share, so every screen is reached through MainActivity's
 * buttons. Background results are moved onto Robolectric's paused main looper by hand. The stub
 * server reads its behaviour from two static fields on every request, so a test can change answers
 * midway by assigning them, and serveStubs resets both. Waiting is done by polling with short
 * sleeps and looper idling, because tasks run on real background threads.
 */
package nl.galnorex.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.galnorex.events.util.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the tests share: a fresh database, screens opened from MainActivity as a user opens them,
 * dialogs answered, and stubs/ served on schedule_url's loopback port.
 */
public final class TestSupport {
	/** Status of every stub server answer; 200 serves the file from stubs/. */
	public static volatile int stubStatus;
	/** When set, the file of stubs/ that answers every request, such as an HTML page for the schedule. */
	public static volatile String stubFile;

	private TestSupport() {
	}

	/** DatabaseHelper keeps its instance across tests; each test starts from an empty database. */
	public static void resetDatabase() throws Exception {
		// Clearing the private static mInstance by reflection makes the next getInstance build a
		// new helper for the current test's application instead of reusing the last one.
		Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Clicks a MainActivity button and starts the screen that it opens. */
	public static <T extends Activity> T openFromMain(int buttonId, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(buttonId).performClick();
		// The intent the button started is handed to start, which checks that it targets the
		// expected screen.
		return start(shadowOf(main).getNextStartedActivity(), screen);
	}

	public static <T extends Activity> T start(Intent intent, Class<T> screen) {
		// Fails the test when the intent opens a different activity.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen is fully shown when it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks a button of the latest dialog and runs what it posts. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	public static void answerYes() {
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** Runs what the main thread has to do, drawing frames (dialog lists get laid out) included. */
	public static void idle() {
		// Advances the paused looper's clock by 100 ms, which runs posted tasks and any task
		// delayed up to that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Lets background tasks finish and their results reach the main thread; returns the first toast
	 * since the test began or since ShadowToast.reset().
	 */
	public static String waitForToast() throws InterruptedException {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets background tasks run and their results reach the main thread until done holds (30 s at most). */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 600 rounds with a 50 ms sleep each make the 30 seconds. On timeout the loop ends
		// silently and leaves the caller's assertions to fail.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Sleeping lets background threads make progress, and idling then runs what they
			// posted to the main thread.
			idle();
		}
	}

	public static List<String> tabTexts(Activity activity) {
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
			// Each tab's label is read from the tabsText view of its indicator, so tabs must use a
			// layout with that view.
			TextView tab = (TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText);
			texts.add(tab.getText().toString());
		}
		return texts;
	}

	/** Serves the files of stubs/ on the port of schedule_url, answering with stubStatus. */
	public static HttpServer serveStubs() throws IOException {
		// Each new server starts from normal answers, undoing whatever an earlier test assigned to
		// the static fields.
		stubStatus = 200;
		stubFile = null;
		// The server binds the port named in schedule_url, so the app's own request reaches it
		// unchanged.
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.schedule_url)).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs", stubFile != null ? stubFile : exchange.getRequestURI().getPath());
			// A stubStatus other than 200 always wins; otherwise a missing file gives 404.
			int status = stubStatus != 200 ? stubStatus : file.isFile() ? 200 : 404;
			byte[] body = status == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 means no body; both error answers and empty files get it.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
