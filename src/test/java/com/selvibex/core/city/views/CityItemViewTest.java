/*
 * Opens shopping list rows in CityItemView and checks the fields and contact rows each item shows,
 * plus the intent each row starts. The rows, taps and field lookups come from the statically
 * imported CityScreens helpers, and CityScreens.freshStart resets state before each test. The list
 * must finish loading, shown by the presence of "Grant Avenue Gifts", before rows can be tapped.
 * The intent each tap produces is started by hand with Robolectric.
 */
package com.selvibex.core.city.views;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.ogden.views.city.CityScreens;
import com.selvibex.ogden.views.city.ShoppingListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityItemViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void showsWhatTheItemHasAndEachRowStartsItsIntent() {
		ShoppingListView list = start(ShoppingListView.class, new Intent());
		TestSupport.waitFor(() -> rows(list).contains("Grant Avenue Gifts"));

		CityItemView item = Robolectric.buildActivity(CityItemView.class, tapRow(list, "Booked on 25th")).setup().get();
		assertEquals("Booked on 25th", shown(item, R.id.detail_title, R.id.detail_title));
		assertEquals("Bookstore", shown(item, R.id.detail_type, R.id.detail_type));
		assertEquals("New and used books on Historic 25th Street.", shown(item, R.id.detail_description, R.id.detail_description));
		assertEquals("10:00 AM - 6:00 PM", shown(item, R.id.detail_hour, R.id.detail_hours_container));
		assertEquals("Contact: Ann Baker", shown(item, R.id.detail_contact, R.id.detail_contact));
		// Detail rows appear in a fixed order: address, phone, website, email.
		assertEquals(Arrays.asList("159 25th Street / Ogden, UT", "801-555-0142", "www.booked25.example", "books@booked25.example"), details(item));
		Intent map = tapDetail(item, "159 25th Street / Ogden, UT");
		// The address "159 25th Street / Ogden, UT" turns into a maps query: " / " becomes "," and
		// the remaining spaces become "%20".
		assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/?q=159%2025th%20Street,Ogden,%20UT", map.getAction() + " " + map.getDataString());
		Intent call = tapDetail(item, "801-555-0142");
		assertEquals(Intent.ACTION_CALL + " tel:801-555-0142", call.getAction() + " " + call.getDataString());
		Intent site = tapDetail(item, "www.booked25.example");
		assertEquals(Intent.ACTION_VIEW + " http://www.booked25.example", site.getAction() + " " + site.getDataString());
		// The email tap returns an intent that wraps the ACTION_SEND intent in EXTRA_INTENT, as a
		// chooser does; the address travels as a one-element EXTRA_EMAIL array.
		Intent mail = ((Intent) tapDetail(item, "books@booked25.example").getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"books@booked25.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// This item has no type, hours or contact, so those fields read as null. Its only detail
		// row is its coordinates, given as latitude / longitude.
		item = Robolectric.buildActivity(CityItemView.class, tapRow(list, "Grant Avenue Gifts")).setup().get();
		assertNull(shown(item, R.id.detail_type, R.id.detail_type));
		assertNull(shown(item, R.id.detail_hour, R.id.detail_hours_container));
		assertNull(shown(item, R.id.detail_contact, R.id.detail_contact));
		assertEquals(Arrays.asList("41.2201 / -111.9703"), details(item));
	}
}
