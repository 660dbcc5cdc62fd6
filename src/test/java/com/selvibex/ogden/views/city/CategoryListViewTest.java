/*
 * Checks CategoryListView for several tabs. open starts the screen with a tab's name hash code as
 * Category_Tab_Id, after CityScreens.start has run SetupView so that the tabs exist. The tests
 * read the spinner, wait for rows, switch feeds and check which listing a tap opens. They also
 * cover a tab with section headers, the city directory with its selector and filter hidden, a tab
 * without an all feed, and an unknown tab.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selvibex.core.TestSupport;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.SetupView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryListViewTest {

	/**
	 * These are the rows expected for All Shops, headed by one untitled header row and ordered by
	 * name.
	 */
	static final String[] ALL_SHOPS = {"[]", "Alpine Threads", "Antique Alley", "Booked on 25th", "Garden Gate Nursery",
			"Grant Avenue Gifts", "Warren's Outdoor Supply", "eBike Ogden"};

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	/** As the menu opens a tab (BrandNavigationDelegate.goToCategory). */
	static CategoryListView open(String tab) {
		return start(CategoryListView.class, new Intent().putExtra("Category_Tab_Id", tab.hashCode()));
	}

	@Test
	public void feedsListMatchingListingsByNameAndRowOpensDetail() {
		CategoryListView view = open("Shopping");
		// the spinner sorts its entries (CityListView.plugSpinnerView): the default feed falls among the feeds
		assertEquals(Arrays.asList(" All Shops", "Antiques", "Books", "Clothing", "Gifts", "Historic 25th Street",
				"Home and Garden", "Outdoor Gear", "Sporting Goods"), choices(view));
		waitForRows(view, ALL_SHOPS);
		assertEquals("2421 Kiesel Ave, Ogden, UT 84401", lower(view, "Antique Alley"));
		// A null lower text means the address line of that row is hidden.
		assertNull(lower(view, "Grant Avenue Gifts"));
		choose(view, "Historic 25th Street");
		waitForRows(view, "[]", "Antique Alley", "Booked on 25th");
		choose(view, "Sporting Goods");
		waitForRows(view, "[]", "Warren's Outdoor Supply", "eBike Ogden");
		// Going back to All Shops must restore the full list, so choices do not narrow one
		// another.
		choose(view, " All Shops");
		waitForRows(view, ALL_SHOPS);

		Intent detail = tapRow(view, "Antique Alley");
		assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the listing serialized in the Intent under ListingEntity's
		// canonical name, and the id is compared as a string.
		assertEquals("103", ((ListingEntity) detail.getSerializableExtra(ListingEntity.class.getCanonicalName())).getId());
	}

	@Test
	public void feedWithSectionsGroupsListingsUnderTheirFirstSection() {
		CategoryListView view = open("Dining");
		// Waits for more than a header before choosing, so the first feed has loaded before the
		// spinner changes.
		TestSupport.waitFor(() -> rows(view).size() > 1);
		choose(view, "Bars and Nightlife");
		// headers in name order; Brewskis is in Pubs and Live Music: under Pubs only; The Lantern Lounge is in none
		waitForRows(view, "[Clubs]", "Club 25", "[Pubs]", "Brewskis", "Roosters Brewing");
	}

	@Test
	public void cityDirectoryHidesSelectorFilterAndAddresses() {
		CategoryListView view = open("City Directory");
		assertEquals(View.INVISIBLE, view.findViewById(R.id.city_selector_container).getVisibility());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.city_filter_btn).getVisibility());
		waitForRows(view, "[]", "Community Development", "Emergency (911)", "Fire Department", "Mayor's Office",
				"Police Department (non-emergency)", "Street Maintenance", "Water Utility Billing");
		assertNull(lower(view, "Mayor's Office"));
	}

	@Test
	public void tabWithoutAllFeedListsTheFeedItsSpinnerShows() throws Exception {
		CategoryListView view = open("Arts and Culture");
		assertEquals("Downtown Galleries", choices(view).get(0));
		waitForRows(view, "[]", "Eccles Art Center", "Gallery at the Station");
		// the tab's opening search must not answer with the whole category afterwards
		Thread.sleep(500);
		waitForRows(view, "[]", "Eccles Art Center", "Gallery at the Station");
	}

	@Test
	public void unknownTabClosesTheScreen() {
		// SetupView runs first so the tabs exist, and "Closed Tab" is looked up among them and not
		// found.
		Robolectric.buildActivity(SetupView.class).setup();
		Intent intent = new Intent().putExtra("Category_Tab_Id", "Closed Tab".hashCode());
		// after finish() in onCreate the system goes on to onDestroy, not to onStart
		assertTrue(Robolectric.buildActivity(CategoryListView.class, intent).create().destroy().get().isFinishing());
	}
}
