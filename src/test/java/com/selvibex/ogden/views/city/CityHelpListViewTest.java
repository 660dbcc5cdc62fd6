/*
 * Checks the city help directory. Its spinner is gone, its rows keep the order served rather than
 * name order, and its lower text shows a phone number. Filter words kept in FilterKeeper under the
 * screen's class name narrow a newly started screen. Tapping a row opens CityItemView, with the
 * entry held in CityItemKeeper.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.FilterKeeper;
import com.selvibex.core.city.views.CityItemView;
import com.selvibex.ogden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityHelpListViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void directoryListedWithItsFilterAndRowOpensItem() {
		CityHelpListView view = start(CityHelpListView.class, new Intent());
		assertEquals(View.GONE, view.findViewById(R.id.city_selector_button).getVisibility());
		waitForRows(view, "Mayor's Office", "Police Department (non-emergency)", "Fire Department", "Emergency (911)",
				"Water Utility Billing", "Community Development", "Street Maintenance");
		assertEquals("801-555-0199", lower(view, "Police Department (non-emergency)"));

		// words kept from the filter screen narrow the list the next time it opens
		FilterKeeper.instance().setFilter(CityHelpListView.class.getName(), "fire");
		// A second screen is started because the filter takes effect when a screen opens, as the
		// first screen's full list shows.
		CityHelpListView filtered = start(CityHelpListView.class, new Intent());
		waitForRows(filtered, "Fire Department", "Emergency (911)");

		Intent item = tapRow(filtered, "Emergency (911)");
		assertEquals(CityItemView.class.getName(), item.getComponent().getClassName());
		assertEquals("Police, fire and ambulance.", CityItemKeeper.instance().getItem().getDescription());
	}
}
