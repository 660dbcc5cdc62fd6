/*
 * Builds the options menu from the category tabs held by AppManager and sends menu selections to
 * screens. Each category item uses the hash code of its tab name as its menu id. That lets
 * onMenuItemSelected pass any id it doesn't recognize straight to CategoryListView as the tab id,
 * and SetupView opens the shopping tab the same way. Fixed items such as events, alerts and
 * settings use R.id values.
 */
package com.selvibex.ogden.navigation;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.selvibex.core.AppManager;
import com.selvibex.core.NavigationDelegate;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.utils.CityConstants;
import com.selvibex.core.city.views.CityDealsView;
import com.selvibex.core.city.views.CityNewsView;
import com.selvibex.core.city.views.CityTwitterView;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.city.AlertsView;
import com.selvibex.ogden.views.city.CalendarView;
import com.selvibex.ogden.views.city.CategoryListView;
import com.selvibex.ogden.views.city.ReportView;
import com.selvibex.ogden.views.settings.SettingsView;

import java.util.List;

public class BrandNavigationDelegate extends NavigationDelegate {


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String diningTab = context.getResources().getString(R.string.tab_menu_dining_text);
		String shoppingTab = context.getResources().getString(R.string.tab_menu_shopping_text);
		if (AppManager.instance().getCategoryTabs() != null) {
			List<CategoryTab> tabs = AppManager.instance().getCategoryTabs();
			for (CategoryTab tab : tabs) {
				// Skips tabs already in the menu, so preparing the menu again adds no duplicates.
				if (menu.findItem(tab.getName().hashCode()) == null) {
					// Dining and shopping get orders 1 and 2 so they come first; every other tab
					// keeps 10 and follows them.
					int tabOrder = 10;
					if (tab.getName().equals(diningTab)) {
						tabOrder = 1;
						menu.add(Menu.NONE, diningTab.hashCode(), tabOrder, tab.getName())
								.setIcon(R.drawable.tab_menu_dining_off);
					} else if (tab.getName().equals(shoppingTab)) {
						tabOrder = 2;
						menu.add(Menu.NONE, shoppingTab.hashCode(), tabOrder, tab.getName())
								.setIcon(R.drawable.tab_menu_shopping_off);
					} else {
						menu.add(Menu.NONE, tab.getName().hashCode(), tabOrder, tab.getName());
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case R.id.menu_item_events:
			goToView(CalendarView.class);
			break;
		case R.id.menu_item_twitter:
			goToView(CityTwitterView.class);
			break;
		case R.id.menu_item_deals:
			goToView(CityDealsView.class);
			break;
		case R.id.menu_item_news:
			goToView(CityNewsView.class);
			break;
		case R.id.menu_item_alerts:
			goToView(AlertsView.class);
			break;
		case R.id.menu_item_service_requests:
			ReportView.restartGpsWorkingTime();
			goToView(ReportView.class);
			break;
		case R.id.menu_item_settings:
			goToView(SettingsView.class);
			break;
		default:
			// Any id not matched above is taken to be a tab-name hash code added in
			// onPrepareOptionsMenu.
			goToCategory(id);
			break;
		}
		return true;
	}
	
	/**
	 * Passes the menu id on unchanged as CATEGORY_TAB_ID, so CategoryListView receives the tab
	 * name's hash code, not a position.
	 */
	private void goToCategory(int menuId) {
		Intent launchingIntent = new Intent(context, CategoryListView.class);		
		launchingIntent.putExtra(CityConstants.CATEGORY_TAB_ID, menuId);
		context.startActivity(launchingIntent);		
	}	
}
