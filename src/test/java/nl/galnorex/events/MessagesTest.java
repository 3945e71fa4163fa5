/*
 * Covers the messages screen end to end. Two messages go into a freshly reset database, and the
 * screen is opened through MainActivity's menu item. The test then checks the list's first row and
 * its formatted time, the delete confirmation on a long press, and the database after confirming.
 */
package nl.galnorex.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import nl.galnorex.events.models.Message;
import nl.galnorex.events.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Builds a Message with only its text and time set; its id stays 0.
	 */
	private static Message message(String text, String createdAt) {
		Message message = new Message();
		message.setMessage(text);
		message.setCreatedAt(createdAt);
		return message;
	}

	@Test
	public void listsNewestFirstAndDeletesOnLongPress() throws Exception {
		// Without the reset, messages from earlier tests in the same process would show up in the
		// list.
		TestSupport.resetDatabase();
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.insertMessage(message("Welkom op het festival", "2026-06-19 9:5:0"));
		db.insertMessage(message("Regen verwacht", "2026-06-20 14:30:0"));
		
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_messages);
		Messages messages = TestSupport.start(shadowOf(main).getNextStartedActivity(), Messages.class);
		ListView list = (ListView) messages.findViewById(R.id.messageList);
		// Row 0 holds the message inserted second, so the newest message is on top. Its time text
		// drops the year and the seconds of the stored value.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Regen verwacht", ((TextView) newest.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("20 juni 14:30", ((TextView) newest.findViewById(android.R.id.text2)).getText().toString());
		
		// Position 0 and id 0 are passed the way the list passes them for its first row.
		list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
		assertEquals("Bericht verwijderen?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		TestSupport.answerYes();
		// After the yes answer, both the adapter and the database hold only the older message.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Welkom op het festival", db.getMessages().get(0).getMessage());
		assertEquals(1, db.getMessages().size());
	}
}
