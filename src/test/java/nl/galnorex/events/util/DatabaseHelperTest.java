/*
 * Checks, under Robolectric, that an event stored through the shared DatabaseHelper keeps its
 * image value when read back both from the events list and from the favourites list.
 */
package nl.galnorex.events.util;

import static org.junit.Assert.assertEquals;

import nl.galnorex.events.TestSupport;
import nl.galnorex.events.models.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void eventsAndFavouritesCarryTheirImage() throws Exception {
		// Runs before any insert, so the later reads depend on whatever state the reset leaves.
		TestSupport.resetDatabase();
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		Event event = new Event();
		event.setId(7);
		event.setStartDate("2026-06-19");
		event.setStartHour(14);
		event.setImage("http://127.0.0.1:8917/photo.png");
		db.insertEvent(event);
		db.addEventToFavourites(event);
		
		// Both reads take index 0, so they expect this event to come first in each list.
		assertEquals("http://127.0.0.1:8917/photo.png", db.getEvents().get(0).getImage());
		assertEquals("http://127.0.0.1:8917/photo.png", db.getFavourites().get(0).getImage());
	}
}
