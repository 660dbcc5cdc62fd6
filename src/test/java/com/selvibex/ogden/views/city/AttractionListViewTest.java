/*
 * Checks the attractions screen. It opens on all attractions, its spinner lists the types in name
 * order with the all entry first, and choosing a type narrows the rows. Tapping a row opens
 * CityItemView, with the tapped item held in CityItemKeeper. Every step goes through the
 * CityScreens helpers.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.views.CityItemView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttractionListViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void typesListTheirAttractionsAndRowOpensItem() {
		AttractionListView view = start(AttractionListView.class, new Intent());
		waitForRows(view, "[All attractions]", "Fort Buenaventura", "Union Station Museums", "Peery's Egyptian Theater",
				"Ogden Nature Center", "Treehouse Museum");
		// The leading space puts " All attractions" before every letter in name order, which keeps
		// it first in the sorted spinner.
		assertEquals(Arrays.asList(" All attractions", "Arts and Culture", "Campgrounds", "Lodging", "Museums", "Parks", "Performing Arts",
				"Recreation", "Theaters"), choices(view));
		choose(view, "Museums");
		waitForRows(view, "[Museums]", "Union Station Museums", "Treehouse Museum");
		// The lower text of an attraction row is its address.
		assertEquals("347 22nd Street", lower(view, "Treehouse Museum"));

		Intent item = tapRow(view, "Treehouse Museum");
		assertEquals(CityItemView.class.getName(), item.getComponent().getClassName());
		// The tapped item is handed over through CityItemKeeper's shared instance rather than the
		// Intent, so it is read from there.
		assertEquals("Treehouse Museum", CityItemKeeper.instance().getItem().getDisplayName());
	}
}
