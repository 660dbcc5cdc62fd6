/*
 * Checks the recreation list and its item screen. The list has no catch-all entry, so it opens on
 * one type; choosing another type reloads the rows, and a tapped row opens an item screen whose
 * labelled fields and detail rows come from that record. The golf record shows the other side: its
 * row has no lower text and its item hides every trail-only field.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.selvibex.ogden.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecreationListViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void typesListedInSectionsAndRowOpensItemWithItsRows() {
		RecreationListView view = start(RecreationListView.class, new Intent());
		// no "all" entry: the first type is searched
		waitForRows(view, "[Parks]", "Fort Buenaventura");
		assertEquals(Arrays.asList("Attractions", "Campgrounds", "Easy", "Golf", "Hard", "Lodging", "Parks", "Pools", "Trails"), choices(view));
		choose(view, "Trails");
		// The first value passed with the rows changes with the chosen type: "[Trails]" here, "[]"
		// for golf below.
		waitForRows(view, "[Trails]", "Ogden River Parkway", "Waterfall Canyon Trail");
		assertEquals("2.4 miles", lower(view, "Waterfall Canyon Trail"));

		RecreationItemView item = Robolectric.buildActivity(RecreationItemView.class, tapRow(view, "Ogden River Parkway")).setup().get();
		assertEquals("Ogden River Parkway", shown(item, R.id.detail_title, R.id.detail_title));
		assertEquals("Trails", shown(item, R.id.detail_type, R.id.detail_type_container));
		assertEquals("Paved", shown(item, R.id.detail_surface_type, R.id.detail_surface_container));
		assertEquals("Walk, Bike", shown(item, R.id.detail_usage_type, R.id.detail_usage_type_container));
		assertEquals("4300 ft", shown(item, R.id.detail_elevation, R.id.detail_elevation_container));
		assertEquals("Easy", shown(item, R.id.detail_difficulty, R.id.detail_difficulty_container));
		assertEquals("3.2 miles", shown(item, R.id.detail_length, R.id.detail_length_container));
		// This trail record gives null for its description field.
		assertNull(shown(item, R.id.detail_description, R.id.detail_description));
		// Its only detail row is the coordinate pair, latitude then longitude.
		assertEquals(Arrays.asList("41.2310 / -111.9530"), details(item));

		choose(view, "Golf");
		waitForRows(view, "[]", "Mount Ogden Golf Course");
		assertNull(lower(view, "Mount Ogden Golf Course"));
		item = Robolectric.buildActivity(RecreationItemView.class, tapRow(view, "Mount Ogden Golf Course")).setup().get();
		assertEquals("Golf", shown(item, R.id.detail_type, R.id.detail_type_container));
		// Each container is checked with the title id, which did return a value with its own
		// container above, so a null here comes from the container and not from the field.
		for (int container : new int[] {R.id.detail_surface_container, R.id.detail_usage_type_container, R.id.detail_elevation_container,
				R.id.detail_difficulty_container, R.id.detail_length_container}) {
			assertNull(shown(item, R.id.detail_title, container));
		}
		// For golf the phone is the only detail row.
		assertEquals(Arrays.asList("801-555-0406"), details(item));
	}
}
