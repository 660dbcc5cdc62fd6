/*
 * Opens the shopping category list, taps a listing row and builds the detail screen from the
 * intent that tap produces, then checks the web view it hosts. The screen must load the listing's
 * own page in place and hand every other link to an outside browser through an ACTION_VIEW intent.
 */
package com.selvibex.ogden.views.city;

import static com.selvibex.ogden.views.city.CityScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selvibex.core.TestSupport;
import com.selvibex.core.api.AppConfig;
import com.selvibex.ogden.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

	@Before
	public void reset() {
		CityScreens.freshStart();
	}

	@Test
	public void loadsListingPageAndSendsOtherLinksToBrowser() {
		// The tab id extra is the hash code of the category name, so this list opens on the
		// shopping category.
		CategoryListView list = start(CategoryListView.class, new Intent().putExtra("Category_Tab_Id", "Shopping".hashCode()));
		TestSupport.waitFor(() -> rows(list).contains("Grant Avenue Gifts"));
		DetailView view = Robolectric.buildActivity(DetailView.class, tapRow(list, "Grant Avenue Gifts")).setup().get();

		WebView web = (WebView) view.findViewById(R.id.detail_web_container);
		String page = "https://listings.city.example/api/id/104?api_key=" + AppConfig.instance().getListingApiKey();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// false keeps the listing page inside the web view; true on the next line means the client
		// took over the shop's own link, which is why a started activity is expected right after.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.grantavegifts.example/"));
		Intent browser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.grantavegifts.example/", browser.getDataString());
	}
}
