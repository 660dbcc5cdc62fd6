package com.selvibex.ogden.views.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.TestSupport;
import com.selvibex.core.city.utils.CityItemKeeper;
import com.selvibex.core.city.utils.FilterKeeper;
import com.selvibex.core.city.utils.MovieTheaterController;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.SetupView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the city screen tests share: starting a screen as the app does after launch, and reading a
 * city list and its spinner as a user sees them.
 */
public final class CityScreens {

	private CityScreens() {
	}

	/**
	 * TestSupport.freshStart, and the city screens' own singletons emptied: no filter words, no
	 * held item, no movie lists.
	 */
	public static void freshStart() {
		TestSupport.freshStart();
		try {
			java.lang.reflect.Field filters = FilterKeeper.class.getDeclaredField("_sharedInstance");
			filters.setAccessible(true);
			filters.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		CityItemKeeper.instance().setItem(null);
		MovieTheaterController.instance().saveShowTimes(null);
		MovieTheaterController.instance().saveMovies(null);
		MovieTheaterController.instance().saveTheaters(null);
	}

	/** Launches the app (SetupView sets up the tabs), then starts the screen by an Intent. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return starting(screen, intent).get();
	}

	/** As start, giving the screen's controller. */
	public static <T extends Activity> ActivityController<T> starting(Class<T> screen, Intent intent) {
		Robolectric.buildActivity(SetupView.class, new Intent(Intent.ACTION_MAIN)).setup();
		return Robolectric.buildActivity(screen, intent.setClassName("com.selvibex.ogden", screen.getName())).setup();
	}

	/** The rows shown: "[header]" for a section header, "upper / lower" (or "upper") for an item. */
	public static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.city_list_view);
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (!adapter.isEnabled(i)) {
				rows.add("[" + ((TextView) row).getText().toString().trim() + "]");
			} else {
				TextView lower = (TextView) row.findViewById(R.id.city_lower_text);
				String text = lower.getVisibility() == View.VISIBLE ? lower.getText().toString() : "";
				rows.add(((TextView) row.findViewById(R.id.city_upper_text)).getText() + (text.length() > 0 ? " / " + text : ""));
			}
		}
		return rows;
	}

	/** Waits until the list shows the rows wanted. */
	public static void waitForRows(Activity screen, String... wanted) {
		final List<String> expected = java.util.Arrays.asList(wanted);
		try {
			TestSupport.waitFor(() -> rows(screen).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, rows(screen));
		}
	}

	/** The spinner's entries. */
	public static List<String> choices(Activity screen) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.city_selector_button);
		List<String> choices = new ArrayList<String>();
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
			choices.add(spinner.getAdapter().getItem(i).toString());
		}
		return choices;
	}

	/** Picks the spinner entry as a user does. */
	public static void choose(Activity screen, String choice) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.city_selector_button);
		spinner.setSelection(choices(screen).indexOf(choice));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the list row showing the text. */
	public static void tap(Activity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.city_list_view);
		int position = rows(screen).indexOf(text);
		shadowOf(list).performItemClick(position);
	}
}
