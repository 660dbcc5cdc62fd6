/*
 * Acts as the launch screen. It installs BrandNavigationDelegate, makes sure the category tabs
 * exist and sets up Parse push, then hands over to either the alerts screen or the shopping
 * category and finishes. When AppManager has no tabs, they are first filled from the bundled
 * categories asset so menus work at once. The list fetched from the server replaces them when it
 * arrives.
 */
package com.selvibex.ogden.views;

import android.content.Intent;

import com.selvibex.core.AppManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.city.utils.CityConstants;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.views.CityMainView;
import com.selvibex.ogden.R;
import com.selvibex.ogden.navigation.BrandNavigationDelegate;
import com.selvibex.ogden.views.city.AlertsView;
import com.selvibex.ogden.views.city.CategoryListView;
import com.parse.Parse;
import com.parse.PushService;

import java.util.List;
import java.util.Set;

public class SetupView extends CityMainView {

	private static String TWITTER_DEFAULT_FEED = "Ogden City Hall";

	@Override
	protected void initNavigationDelegate() {
		// The delegate's class name is set before the superclass method runs.
		AppManager.instance().setNavigationDelegate(BrandNavigationDelegate.class.getCanonicalName());
		super.initNavigationDelegate();
	}

	@Override
	protected void init() {
		super.init();
		// Only when no tabs are cached: parsing the asset gives usable tabs right away, and
		// initCategories later overwrites them with the server's list.
		if (AppManager.instance().getCategoryTabs() == null) {
			String json = AppConfig.instance().assetAsString(CityConstants.CATEGORIES_FILE);
			parseAndSetCategories(json);
			initCategories();
		}
		AppManager.instance().setLastUsedTag(TWITTER_DEFAULT_FEED);
		goToStartingTab();
		// finish was already called in goToStartingTab, but finish only schedules the activity to
		// end, so push setup still runs here.
		initPushNotifications();
	}

	/**
	 * Initializes pushes
	 */
	private void initPushNotifications() {
		// * Init Parse.com connection
		String appId = "YOUR_PARSE_APP_ID";
		String clientKey = "YOUR_PARSE_CLIENT_KEY";
		String channelName = "";

		Parse.initialize(this, appId, clientKey);
		PushService.subscribe(getApplicationContext(), channelName, SetupView.class);
		PushService.setDefaultPushCallback(this, SetupView.class);
	}

	private void goToStartingTab() {
		boolean wasLaunched = false;
		// determine whether application was launched from push
		Intent intent = getIntent();
		// Any launch intent carrying extras is treated as coming from a push and opens AlertsView;
		// an intent without extras falls through to the shopping tab.
		if (intent != null && intent.getExtras() != null) {
			Set<String> keys = intent.getExtras().keySet();
			if (keys != null) {
				wasLaunched = true;
				final Intent launchingIntent = new Intent(getApplicationContext(), AlertsView.class);
				startActivity(launchingIntent);
				finish();
			}
		}

		if (!wasLaunched) {
			// otherwise start with the shopping category
			String shoppingTab = getApplicationContext().getResources().getString(R.string.tab_menu_shopping_text);
			final Intent launchingIntent = new Intent(getApplicationContext(), CategoryListView.class);
			// Uses the hash code of the shopping tab name, the same id BrandNavigationDelegate
			// gives that menu item.
			launchingIntent.putExtra(CityConstants.CATEGORY_TAB_ID, shoppingTab.hashCode());
			startActivity(launchingIntent);
			finish();
		}

	}

	private void initCategories() {
		final AsyncCallback<String> callback = new AsyncCallback<String>() {

			// Only onResult is overridden, so a successful reply replaces the asset-based tabs in
			// AppManager.
			public void onResult(String result) {
				parseAndSetCategories(result);
			}
		};
		CityHttpUtils.getAllCategories(callback, AppConfig.instance().getListingApiKey(), true);
	}

	private void parseAndSetCategories(String json) {
		List<CategoryTab> categories = CityJSONParser.getCategories(json);
		AppManager.instance().setCategoryTabs(categories);
	}

}
