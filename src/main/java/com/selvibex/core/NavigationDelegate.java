/*
 * Maps options-menu item ids to screen classes and starts the chosen screen with an Intent from
 * the screen that built the menu. onCreateOptionsMenu must run before any selection, because it
 * stores that screen as the context goToView launches from. A subclass can handle the ids for
 * which this class returns false.
 */
package com.selvibex.core;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.selvibex.core.city.views.CityCalendarView;
import com.selvibex.core.views.CommonView;
import com.selvibex.core.views.NewsView;
import com.selvibex.core.views.TwitterView;
import com.selvibex.core.views.host.HostView;
import com.selvibex.facebook.SettingsView;

/**
 * The options menu of every screen. CommonView creates it by class name (see
 * AppManager.getNavigationDelegate), so a brand may put its own subclass in its place; this one
 * opens the core's screens.
 */
public class NavigationDelegate {

	/**
	 * The screen whose menu this is; set when the menu is created.
	 */
	protected Context context;

	/**
	 * A public no-argument constructor is required because the class is created from its name.
	 */
	public NavigationDelegate() {
	}

	/**
	 * Fills the menu from main_menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu, CommonView view) {
		// The CommonView is kept as the Context that goToView later starts screens from.
		this.context = view;
		view.getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Runs each time the menu is shown; the menu is shown as created.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Opens the core screen of the item. Alerts and service requests have no core screen, so
	 * they are left to the brand's delegate and return false here.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Starts as true so that each matched case only has to navigate; only the default branch
		// clears it.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_item_events:
			goToView(CityCalendarView.class);
			break;
		case R.id.menu_item_twitter:
			goToView(TwitterView.class);
			break;
		case R.id.menu_item_deals:
			// HostView or the brand's subclass of it that registered itself
			goToView(HostView.getHostViewClass());
			break;
		case R.id.menu_item_news:
			goToView(NewsView.class);
			break;
		case R.id.menu_item_settings:
			goToView(SettingsView.class);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Starts the screen on top of the current one.
	 */
	protected void goToView(Class<?> viewClass) {
		Intent intent = new Intent(context, viewClass);
		// No intent flags are set here, so the manifest's launch mode decides whether a new
		// instance of the screen is pushed.
		context.startActivity(intent);
	}
}
