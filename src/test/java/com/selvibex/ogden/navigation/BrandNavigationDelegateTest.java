/*
 * Checks the options menu that a category list screen builds, and where each of its items leads.
 * The test launches SetupView and starts the CategoryListView it opens. It then fills a RoboMenu
 * through the panel callbacks and compares the result with the category tabs that AppManager
 * holds. Each fixed item and each tab item is then clicked, and the Intent it starts is read back
 * from the screen's shadow. TestSupport.freshStart runs before each test, so the tabs and app
 * state come from a fresh start every time.
 */
package com.selvibex.ogden.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.views.CityDealsView;
import com.selvibex.core.city.views.CityNewsView;
import com.selvibex.core.city.views.CityTwitterView;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.SetupView;
import com.selvibex.ogden.views.city.AlertsView;
import com.selvibex.ogden.views.city.CalendarView;
import com.selvibex.ogden.views.city.CategoryListView;
import com.selvibex.ogden.views.city.ReportView;
import com.selvibex.ogden.views.settings.SettingsView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class BrandNavigationDelegateTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void menuHoldsScreensAndTabsAndOpensEach() {
		// SetupView has to run first because it sets up the tabs the menu reads, and its started
		// Intent is what the list screen is built from.
		SetupView setup = Robolectric.buildActivity(SetupView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		CategoryListView view = Robolectric.buildActivity(CategoryListView.class,
				shadowOf(setup).getNextStartedActivity()).setup().get();
		// as the window opens the options menu on the menu key
		Menu menu = new RoboMenu(view);
		view.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		view.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);

		List<CategoryTab> tabs = AppManager.instance().getCategoryTabs();
		// The menu holds seven fixed items plus one item per tab. The indices checked below put
		// two tab items at 0 and 1 and the fixed items at 2 to 8, so any further tabs sit after
		// settings.
		assertEquals(7 + tabs.size(), menu.size());
		assertTab(menu.getItem(0), "Dining", R.drawable.tab_menu_dining_off);
		assertTab(menu.getItem(1), "Shopping", R.drawable.tab_menu_shopping_off);
		assertEquals(R.id.menu_item_events, menu.getItem(2).getItemId());
		assertEquals(R.id.menu_item_settings, menu.getItem(8).getItemId());

		// ids and screens are parallel arrays: clicking ids[i] must start screens[i].
		int[] ids = {R.id.menu_item_events, R.id.menu_item_twitter, R.id.menu_item_deals, R.id.menu_item_news,
				R.id.menu_item_alerts, R.id.menu_item_service_requests, R.id.menu_item_settings};
		Class<?>[] screens = {CalendarView.class, CityTwitterView.class, CityDealsView.class, CityNewsView.class,
				AlertsView.class, ReportView.class, SettingsView.class};
		for (int i = 0; i < ids.length; i++) {
			// getNextStartedActivity takes the Intent off the shadow's queue, so each check sees
			// only the start caused by its own click.
			shadowOf(view).clickMenuItem(ids[i]);
			assertEquals(screens[i].getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		}
		for (CategoryTab tab : tabs) {
			// A tab item's id is the hash code of the tab name, which is why findItem by that hash
			// finds the tab's item.
			assertEquals(tab.getName(), menu.findItem(tab.getName().hashCode()).getTitle().toString());
			shadowOf(view).clickMenuItem(tab.getName().hashCode());
			Intent next = shadowOf(view).getNextStartedActivity();
			assertEquals(CategoryListView.class.getName(), next.getComponent().getClassName());
			// The list screen is told which tab to show by the Category_Tab_Id extra, which again
			// holds the name's hash code. The 0 here is only the value returned when the extra is
			// missing.
			assertEquals(tab.getName().hashCode(), next.getIntExtra("Category_Tab_Id", 0));
		}
	}

	/**
	 * Checks a tab's item: the title is the tab name, the id is the name's hash code, and the icon
	 * was created from the given drawable resource.
	 */
	private static void assertTab(MenuItem item, String name, int icon) {
		assertEquals(name, item.getTitle().toString());
		assertEquals(name.hashCode(), item.getItemId());
		assertEquals(icon, shadowOf(item.getIcon()).getCreatedFromResId());
	}
}
