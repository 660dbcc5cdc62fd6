package com.selvibex.core.city.views;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

	private static final String[] ALL_SHOPS = {"[]", "Alpine Threads / 3651 Wall Ave, Ogden, UT 84405",
			"Antique Alley / 2421 Kiesel Ave, Ogden, UT 84401", "Booked on 25th / 159 25th Street, Ogden, UT 84401",
			"Garden Gate Nursery / 1250 Harrison Blvd, Ogden, UT 84404", "Grant Avenue Gifts",
			"Warren's Outdoor Supply / 2445 Washington Blvd, Ogden, UT 84401", "eBike Ogden / 2310 Grant Ave, Ogden, UT 84401"};

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void submittedWordsFilterTheListUntilCancelled() {
		ActivityController<CategoryListView> screen = starting(CategoryListView.class, new Intent().putExtra("Category_Tab_Id", "Shopping".hashCode()));
		CategoryListView list = screen.get();
		waitForRows(list, ALL_SHOPS);

		list.findViewById(R.id.city_filter_btn).performClick();
		screen.pause();
		Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
		FilterView filter = Robolectric.buildActivity(FilterView.class, asked).setup().get();
		Dialog form = ShadowDialog.getLatestDialog();
		submit(form, "");
		assertEquals(list.getString(R.string.filter_empty_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "");
		assertFalse(FilterKeeper.instance().isActive("Shopping"));
		submit(form, "bikes");
		assertTrue(filter.isFinishing());
		shadowOf(list).receiveResult(asked, shadowOf(filter).getResultCode(), null);
		screen.resume();
		waitForRows(list, "[]", "Warren's Outdoor Supply / 2445 Washington Blvd, Ogden, UT 84401", "eBike Ogden / 2310 Grant Ave, Ogden, UT 84401");
		assertEquals(R.drawable.btn_filter_active, background(list));
		assertEquals("bikes", FilterKeeper.instance().getFilterWords("Shopping"));
		// the tab opened again keeps its words: both searches it starts (CityListView.init) are filtered
		CategoryListView again = start(CategoryListView.class, new Intent().putExtra("Category_Tab_Id", "Shopping".hashCode()));
		long settled = System.currentTimeMillis() + 1000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(rows(list), rows(again));

		list.findViewById(R.id.city_filter_btn).performClick();
		screen.pause();
		asked = shadowOf(list).getNextStartedActivityForResult().intent;
		filter = Robolectric.buildActivity(FilterView.class, asked).setup().get();
		form = ShadowDialog.getLatestDialog();
		assertEquals("bikes", ((EditText) form.findViewById(R.id.filter_user_text)).getText().toString());
		form.findViewById(R.id.filter_cancel_button).performClick();
		shadowOf(list).receiveResult(asked, shadowOf(filter).getResultCode(), null);
		screen.resume();
		waitForRows(list, ALL_SHOPS);
		assertEquals(R.drawable.btn_filter, background(list));
	}

	private static int background(CategoryListView list) {
		return shadowOf(list.findViewById(R.id.city_filter_btn).getBackground()).getCreatedFromResId();
	}

	private static void submit(Dialog form, String words) {
		((EditText) form.findViewById(R.id.filter_user_text)).setText(words);
		form.findViewById(R.id.filter_submit_button).performClick();
	}
}
