/*
 * Helpers shared by the city screen tests. freshStart clears the shared instances these screens
 * read, and start and starting run SetupView before the screen so the tabs exist. rows, lower,
 * choices and details read list, spinner and detail views as a user sees them; choose, tapRow and
 * tapDetail act on them; waitForRows polls for an expected list. Helpers that find a row by its
 * text assume the text is shown, since indexOf gives -1 otherwise.
 */
package com.selvibex.ogden.views.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the city screen tests share: starting a screen as the app does after launch, and reading a
 * city list and its spinner as a user sees them.
 */
public final class CityScreens {

	private CityScreens() {
	}

	/** TestSupport.freshStart, and no filter words, held item or movie lists left. */
	public static void freshStart() {
		TestSupport.freshStart();
		// Dropping the shared instance by reflection means the next FilterKeeper.instance() call
		// starts with no filter words. The string must match the field's name in FilterKeeper.
		ReflectionHelpers.setStaticField(FilterKeeper.class, "_sharedInstance", null);
		CityItemKeeper.instance().setItem(null);
		// Saving null clears the show times, movies and theaters kept by the controller.
		MovieTheaterController.instance().saveShowTimes(null);
		MovieTheaterController.instance().saveMovies(null);
		MovieTheaterController.instance().saveTheaters(null);
	}

	/** Launches the app (SetupView sets up the tabs), then starts the screen by an Intent. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return starting(screen, intent).get();
	}

	public static <T extends Activity> ActivityController<T> starting(Class<T> screen, Intent intent) {
		// The SetupView controller is discarded; only what its start sets up in the app is needed.
		Robolectric.buildActivity(SetupView.class, new Intent(Intent.ACTION_MAIN)).setup();
		// setClassName makes the caller's Intent explicit for this screen in the app's package,
		// changing the caller's Intent object in place.
		return Robolectric.buildActivity(screen, intent.setClassName("com.selvibex.ogden", screen.getName())).setup();
	}

	/** The rows shown: "[header]" for a section header, the upper text for an item. */
	public static List<String> rows(Activity screen) {
		List<String> rows = new ArrayList<String>();
		for (View row : rowViews(screen)) {
			// A header row is a plain TextView, and an item row is a layout holding
			// city_upper_text. For example, a header reading " Museums " becomes "[Museums]".
			rows.add(row instanceof TextView ? "[" + ((TextView) row).getText().toString().trim() + "]"
					: ((TextView) row.findViewById(R.id.city_upper_text)).getText().toString());
		}
		return rows;
	}

	/** The lower text of the item row showing the upper text, or null when it is hidden. */
	public static String lower(Activity screen, String upper) {
		// The row is found by its upper text; if that text is not shown, indexOf gives -1 and get
		// throws.
		TextView lower = (TextView) rowViews(screen).get(rows(screen).indexOf(upper)).findViewById(R.id.city_lower_text);
		return lower.getVisibility() == View.VISIBLE ? lower.getText().toString() : null;
	}

	private static List<View> rowViews(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.city_list_view);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds every row from the adapter, so rows outside the
			// visible area are included too.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** Waits until the list shows the rows wanted. */
	public static void waitForRows(Activity screen, String... wanted) {
		final List<String> expected = java.util.Arrays.asList(wanted);
		try {
			// waitFor reports a timeout as an AssertionError. The catch replaces it with an
			// assertEquals, so the failure shows the expected rows next to the actual ones.
			TestSupport.waitFor(() -> rows(screen).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, rows(screen));
		}
	}

	/** The spinner's entries. */
	public static List<String> choices(Activity screen) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.city_selector_button);
		List<String> choices = new ArrayList<String>();
		// A spinner with no adapter yet gives an empty list.
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
			choices.add(spinner.getAdapter().getItem(i).toString());
		}
		return choices;
	}

	/** Picks the spinner entry as a user does. */
	public static void choose(Activity screen, String choice) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.city_selector_button);
		// Idling the main looper lets the selection listener run before this method returns, so
		// callers see the new feed being loaded.
		spinner.setSelection(choices(screen).indexOf(choice));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The action rows of a detail screen, "upper / lower" (or "upper"). */
	public static List<String> details(Activity screen) {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.detail_items_container);
		List<String> details = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			String lower = ((TextView) rows.getChildAt(i).findViewById(R.id.detail_lower_info)).getText().toString();
			// The lower text is appended only when it is non-empty, for example "25th Street /
			// Ogden, UT" for a row with both parts, or just the upper text otherwise.
			details.add(((TextView) rows.getChildAt(i).findViewById(R.id.detail_upper_info)).getText() + (lower.length() > 0 ? " / " + lower : ""));
		}
		return details;
	}

	/** Taps the action row showing the text and gives the Intent it started. */
	public static Intent tapDetail(Activity screen, String text) {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.detail_items_container);
		rows.getChildAt(details(screen).indexOf(text)).performClick();
		// The started Intent is read from the application's queue of started activities.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The text of a label whose container is shown, or null when the container is hidden. */
	public static String shown(Activity screen, int label, int container) {
		// The label's text is trimmed before it is returned.
		return screen.findViewById(container).getVisibility() == View.VISIBLE
				? ((TextView) screen.findViewById(label)).getText().toString().trim() : null;
	}

	/** Taps the list row showing the text and gives the Intent it started. */
	public static Intent tapRow(Activity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.city_list_view);
		// The position passed equals the index in rows, because rows covers every adapter
		// position, headers included.
		shadowOf(list).performItemClick(rows(screen).indexOf(text));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
