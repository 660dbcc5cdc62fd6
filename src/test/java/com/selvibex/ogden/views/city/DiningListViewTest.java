/*
 * Runs the dining list screen against its subtype spinner: it waits for the subtypes to load,
 * picks one and checks the rows it lists, then returns to the catch-all entry.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selvibex.core.TestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiningListViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void subtypesFillSpinnerAndEachListsItsRestaurants() {
		DiningListView view = start(DiningListView.class, new Intent());
		TestSupport.waitFor(() -> choices(view).size() > 1);
		// The entry with a leading space stays first, ahead of the alphabetical subtypes.
		assertEquals(Arrays.asList(" All dining", "American", "Asian", "Bakeries", "Bars and Nightlife", "Breakfast", "Clubs",
				"Coffee", "Italian", "Live Music", "Mexican", "Pizza", "Pubs"), choices(view));
		choose(view, "Bars and Nightlife");
		waitForRows(view, "Brewskis", "Club 25", "Roosters Brewing", "The Lantern Lounge");
		assertEquals("244 25th Street", lower(view, "Brewskis"));
		choose(view, " All dining");
		// Going back to the catch-all entry lists ten rows, more than the four of one subtype, so
		// the filter is lifted and not kept.
		TestSupport.waitFor(() -> rows(view).size() == 10);
	}
}
