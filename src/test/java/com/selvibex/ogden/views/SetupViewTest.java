/*
 * Checks what SetupView does when it starts. It covers which screen comes next for a launcher
 * start and for a push-notification start, and what app state it leaves behind. Each test builds
 * SetupView with a chosen Intent and reads the next started Intent from its shadow. The last test
 * follows on into CategoryListView and polls until both the listings and the tab list have
 * arrived. listings is also used by StartExample.
 */
package com.selvibex.ogden.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.parse.PushService;
import com.selvibex.core.AppManager;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.entities.ListingEntity;
import com.selvibex.ogden.navigation.BrandNavigationDelegate;
import com.selvibex.ogden.views.city.AlertsView;
import com.selvibex.ogden.views.city.CategoryListView;

import com.selvibex.core.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupViewTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void launcherStartOpensShoppingTab() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SetupView view = Robolectric.buildActivity(SetupView.class, launch).setup().get();

		// The navigation delegate is kept as a class name, so it is compared with the canonical
		// name rather than with a class.
		assertEquals(BrandNavigationDelegate.class.getCanonicalName(), AppManager.instance().getNavigationDelegate());
		assertTrue(PushService.getSubscriptions(view).contains(""));
		// Shopping is the first tab, and it is the tab a launcher start lands on, as the Intent
		// checked below shows.
		assertEquals("Shopping", AppManager.instance().getCategoryTabs().get(0).getName());
		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(CategoryListView.class.getName(), next.getComponent().getClassName());
		// The first tab's name hash code travels as Category_Tab_Id, the same scheme the menu
		// uses.
		assertEquals("Shopping".hashCode(), next.getIntExtra("Category_Tab_Id", 0));
		// SetupView finishes itself after starting the next screen.
		assertTrue(view.isFinishing());
	}

	@Test
	public void pushTapOpensAlerts() {
		// This Intent differs from a launcher start only by the com.parse.Data extra, and that
		// extra sends the app to AlertsView instead of the first tab.
		Intent push = new Intent(Intent.ACTION_MAIN).putExtra("com.parse.Data", "{}");
		SetupView view = Robolectric.buildActivity(SetupView.class, push).setup().get();

		Intent next = shadowOf(view).getNextStartedActivity();
		assertEquals(AlertsView.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void startListsTheServersShoppingEntriesByName() throws Exception {
		SetupView setup = Robolectric.buildActivity(SetupView.class).setup().get();
		CategoryListView shopping = Robolectric.buildActivity(CategoryListView.class,
				shadowOf(setup).getNextStartedActivity()).setup().get();
		ListView list = (ListView) shopping.findViewById(com.selvibex.core.R.id.city_list_view);

		// Both conditions are polled together, because the listings can show before the tab list
		// has grown to six.
		TestSupport.waitFor(() -> !listings(list).isEmpty() && AppManager.instance().getCategoryTabs().size() == 6);
		// eBike Ogden comes after Warren's, so names are ordered with lowercase after uppercase,
		// as String.compareTo orders them.
		assertEquals(Arrays.asList("Alpine Threads", "Antique Alley", "Booked on 25th", "Garden Gate Nursery",
				"Grant Avenue Gifts", "Warren's Outdoor Supply", "eBike Ogden"), listings(list));
		List<String> tabs = new ArrayList<String>();
		for (CategoryTab tab : AppManager.instance().getCategoryTabs()) {
			tabs.add(tab.getName());
		}
		assertTrue(tabs.contains("Recreation"));
	}

	/** The names of the listings a list shows, in list order. */
	static List<String> listings(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ListingEntity) {
				names.add(((ListingEntity) adapter.getItem(i)).getName());
			}
		}
		return names;
	}
}
