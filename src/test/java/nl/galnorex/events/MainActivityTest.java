/*
 * Checks MainActivity's navigation under Robolectric. The activity is taken through its full
 * lifecycle, then each button is clicked and the next started intent is compared by class name.
 * Finally the options menu is inflated into a RoboMenu and its messages item is selected.
 */
package nl.galnorex.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		
		main.findViewById(R.id.main_button_program).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own intent, in order.
		assertEquals(ScheduleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_button_personal).performClick();
		assertEquals(PersonalActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_button_network).performClick();
		assertEquals(SocialTabs.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		
		assertNotNull(main.getActionBar());
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		MenuItem messages = menu.findItem(R.id.menu_messages);
		// The item's title comes from the menu resource, so a wrong resource shows up here.
		assertEquals("Berichten", messages.getTitle());
		main.onOptionsItemSelected(messages);
		assertEquals(Messages.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
