package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvibex.core.city.entities.ListingEntity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryListViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	/** As the menu opens a tab (BrandNavigationDelegate.goToCategory). */
	private static CategoryListView open(String tab) {
		return start(CategoryListView.class, new Intent().putExtra("Category_Tab_Id", tab.hashCode()));
	}

	@Test
	public void feedsListMatchingListingsByNameAndRowOpensDetail() {
		CategoryListView view = open("Shopping");

		// the spinner sorts its entries (CityListView.plugSpinnerView): the default feed falls among the feeds
		assertEquals(Arrays.asList(" All Shops", "Antiques", "Books", "Clothing", "Gifts", "Historic 25th Street",
				"Home and Garden", "Outdoor Gear", "Sporting Goods"), choices(view));
		waitForRows(view, "[]", "Alpine Threads / 3651 Wall Ave, Ogden, UT 84405", "Antique Alley / 2421 Kiesel Ave, Ogden, UT 84401",
				"Booked on 25th / 159 25th Street, Ogden, UT 84401", "Garden Gate Nursery / 1250 Harrison Blvd, Ogden, UT 84404",
				"Grant Avenue Gifts", "Warren's Outdoor Supply / 2445 Washington Blvd, Ogden, UT 84401",
				"eBike Ogden / 2310 Grant Ave, Ogden, UT 84401");
		choose(view, "Historic 25th Street");
		waitForRows(view, "[]", "Antique Alley / 2421 Kiesel Ave, Ogden, UT 84401", "Booked on 25th / 159 25th Street, Ogden, UT 84401");
		choose(view, "Sporting Goods");
		waitForRows(view, "[]", "Warren's Outdoor Supply / 2445 Washington Blvd, Ogden, UT 84401", "eBike Ogden / 2310 Grant Ave, Ogden, UT 84401");
		choose(view, " All Shops");
		waitForRows(view, "[]", "Alpine Threads / 3651 Wall Ave, Ogden, UT 84405", "Antique Alley / 2421 Kiesel Ave, Ogden, UT 84401",
				"Booked on 25th / 159 25th Street, Ogden, UT 84401", "Garden Gate Nursery / 1250 Harrison Blvd, Ogden, UT 84404",
				"Grant Avenue Gifts", "Warren's Outdoor Supply / 2445 Washington Blvd, Ogden, UT 84401",
				"eBike Ogden / 2310 Grant Ave, Ogden, UT 84401");
		tap(view, "Antique Alley / 2421 Kiesel Ave, Ogden, UT 84401");
		Intent detail = shadowOf(view).getNextStartedActivity();
		assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", ((ListingEntity) detail.getSerializableExtra(ListingEntity.class.getCanonicalName())).getId());
	}
}
