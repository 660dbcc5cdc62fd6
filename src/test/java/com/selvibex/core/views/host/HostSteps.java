/*
 * Shared steps for the host deals and polls tests. openDeals waits until background data has
 * filled the list with its two entries. tap finds a list row by its HostItem name, clicks it and
 * builds the activity that click started, so tests walk the menu one screen at a time.
 */
package com.selvibex.core.views.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.core.city.views.CityDealsView;
import com.selvibex.core.entities.HostItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps the deals and polls tests share: signing in as the brand server's user Ann, opening the
 * deals screen as its menu item does, and tapping through the host lists.
 */
public final class HostSteps {

	private HostSteps() {
	}

	/** Stores Ann's credentials as a sign-in does. */
	public static void signIn() {
		// AppManager is initialized with the application before its user record is used.
		AppManager.instance().init(RuntimeEnvironment.getApplication());
		AppManager.instance().user().setUserCredentials("tok7ann");
	}

	/** The deals screen once the recurring data filled it. */
	public static CityDealsView openDeals() {
		final CityDealsView deals = Robolectric.buildActivity(CityDealsView.class,
				new Intent(RuntimeEnvironment.getApplication(), CityDealsView.class)).setup().get();
		// The list is filled asynchronously; two rows means the fetch has completed.
		TestSupport.waitFor(() -> list(deals).getAdapter().getCount() == 2);
		return deals;
	}

	public static ListView list(Activity view) {
		return (ListView) view.findViewById(R.id.host_list_view);
	}

	/** Taps the entry of that name and builds the screen it starts. */
	public static <T extends Activity> T tap(Activity from, String name, Class<T> next) {
		ListView list = list(from);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((HostItem) list.getAdapter().getItem(i)).getHostItemName())) {
				shadowOf(list).performItemClick(i);
				// The intent is taken from the source activity's record of started activities and
				// consumed, so each tap reads its own intent.
				Intent intent = shadowOf(from).getNextStartedActivity();
				assertNotNull(intent);
				return Robolectric.buildActivity(next, intent).setup().get();
			}
		}
		// Reaching this point means no row carried that name.
		throw new AssertionError("no entry " + name);
	}
}
