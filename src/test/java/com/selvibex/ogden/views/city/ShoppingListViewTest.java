/*
 * Checks the shopping list against its subtype spinner: all shops show at first, with an address
 * below each name, and choosing a subtype narrows the rows to its shops.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void subtypesFillSpinnerAndEachListsItsShops() {
		ShoppingListView view = start(ShoppingListView.class, new Intent());
		waitForRows(view, "Warren's Outdoor Supply", "Booked on 25th", "Antique Alley", "Grant Avenue Gifts", "Alpine Threads Clothing",
				"Garden Gate Nursery", "eBike Ogden");
		assertEquals("2445 Washington Blvd", lower(view, "Warren's Outdoor Supply"));
		// The catch-all entry with its leading space stays ahead of the alphabetical subtypes.
		assertEquals(Arrays.asList(" All shopping", "Antiques", "Books", "Clothing", "Gifts", "Home and Garden", "Outdoor Gear",
				"Sporting Goods"), choices(view));
		choose(view, "Sporting Goods");
		// Sporting Goods keeps two of the seven shops listed at the start.
		waitForRows(view, "Warren's Outdoor Supply", "eBike Ogden");
	}
}
