/*
 * Checks the filter screen reached from a category tab. The filter button starts FilterView for a
 * result, and FilterView shows a form in a dialog. Its result is handed back to the tab by hand,
 * after which the tab's list shows only the matching rows and the button shows an active
 * background. openFilter and returnFrom share the fields filter and asked, so each openFilter must
 * come before its returnFrom. The words are kept per tab by FilterKeeper, so the tab opened again
 * is filtered too.
 */
package com.selvibex.core.city.views;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.core.city.utils.FilterKeeper;
import com.selvibex.ogden.views.city.CategoryListView;
import com.selvibex.ogden.views.city.CityScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterViewTest {

	/**
	 * The tab id extra is the hash code of the tab name "Shopping". Each use copies this intent,
	 * so the shared constant is never changed.
	 */
	private static final Intent SHOPPING = new Intent().putExtra("Category_Tab_Id", "Shopping".hashCode());

	private FilterView filter;
	private Intent asked;

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void submittedWordsFilterTheListUntilCancelled() {
		ActivityController<CategoryListView> screen = starting(CategoryListView.class, new Intent(SHOPPING));
		CategoryListView list = screen.get();
		// The Shopping tab shows 8 rows unfiltered; this count is checked again after cancelling.
		TestSupport.waitFor(() -> rows(list).size() == 8);

		Dialog form = openFilter(screen);
		submit(form, "");
		// Empty words give an alert with filter_empty_error, and the filter stays off.
		assertEquals(list.getString(R.string.filter_empty_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "");
		assertFalse(FilterKeeper.instance().isActive("Shopping"));
		submit(form, "bikes");
		returnFrom(screen);
		waitForRows(list, "[]", "Warren's Outdoor Supply", "eBike Ogden");
		assertEquals(R.drawable.btn_filter_active, background(list));

		// the tab opened again keeps its words: both searches it starts (CityListView.init) are filtered
		CategoryListView again = start(CategoryListView.class, new Intent(SHOPPING));
		// There is no signal for both searches being done, so the test waits a fixed second before
		// comparing the two lists.
		long settled = System.currentTimeMillis() + 1000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(rows(list), rows(again));

		form = openFilter(screen);
		// Reopening the form shows the words that were last submitted.
		assertEquals("bikes", ((EditText) form.findViewById(R.id.filter_user_text)).getText().toString());
		form.findViewById(R.id.filter_cancel_button).performClick();
		returnFrom(screen);
		TestSupport.waitFor(() -> rows(list).size() == 8);
		// Cancel clears the filter: all 8 rows come back and the button's background returns to
		// normal.
		assertEquals(R.drawable.btn_filter, background(list));
	}

	/** Taps the filter button and opens the FilterView it asks for; gives its form. */
	private Dialog openFilter(ActivityController<CategoryListView> screen) {
		screen.get().findViewById(R.id.city_filter_btn).performClick();
		// The tab is paused here so that the resume in returnFrom mimics returning from
		// FilterView.
		screen.pause();
		// Keeps the request intent so returnFrom can send FilterView's result back for the same
		// request.
		asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		filter = Robolectric.buildActivity(FilterView.class, asked).setup().get();
		return ShadowDialog.getLatestDialog();
	}

	private void returnFrom(ActivityController<CategoryListView> screen) {
		// Whatever result code FilterView set, whether for submit or cancel, is handed back to the
		// tab.
		shadowOf(screen.get()).receiveResult(asked, shadowOf(filter).getResultCode(), null);
		screen.resume();
	}

	private static int background(CategoryListView list) {
		// Compares drawable resource ids, since getCreatedFromResId gives the resource the
		// button's background was created from.
		return shadowOf(list.findViewById(R.id.city_filter_btn).getBackground()).getCreatedFromResId();
	}

	private static void submit(Dialog form, String words) {
		((EditText) form.findViewById(R.id.filter_user_text)).setText(words);
		form.findViewById(R.id.filter_submit_button).performClick();
	}
}
