/*
 * Starts the app as the launcher does and follows SetupView into the category list screen it
 * opens. It waits until that list shows listings, then prints the screen's simple class name and
 * each listed name to standard output. The only check is the wait, so the test fails only if
 * waitFor gives up or a start throws.
 */
package com.selvibex.ogden.views;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selvibex.core.TestSupport;
import com.selvibex.ogden.views.city.CategoryListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: starts the app as the launcher does, with the stand-in servers running,
 * and prints what the screen it lands on lists. Run it with
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		// A fresh start keeps state left by earlier tests out of what gets printed.
		TestSupport.freshStart();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SetupView setup = Robolectric.buildActivity(SetupView.class, launch).setup().get();
		CategoryListView screen = Robolectric.buildActivity(CategoryListView.class,
				shadowOf(setup).getNextStartedActivity()).setup().get();
		ListView list = (ListView) screen.findViewById(com.selvibex.core.R.id.city_list_view);
		// listings reads the adapter again on every call, so the names printed below are the rows
		// as they stand once the wait succeeds.
		TestSupport.waitFor(() -> !SetupViewTest.listings(list).isEmpty());
		System.out.println(screen.getClass().getSimpleName() + " lists:");
		for (String name : SetupViewTest.listings(list)) {
			System.out.println("  " + name);
		}
	}
}
