/*
 * Follows the host menu to a single deal and checks its web page. The deal URL loads in the
 * WebView, and links on the deal's own host go to the browser with the stored credentials token
 * appended as a query parameter. Links to other hosts stay in the WebView, and the skip button
 * closes the screen.
 */
package com.selvibex.core.views.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvibex.core.R;
import com.selvibex.core.TestSupport;
import com.selvibex.core.city.views.CityHostSubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostDealViewTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void dealPageLoadsAndSendsOwnLinksToBrowser() {
		HostSteps.signIn();
		CityHostSubMenu deals = HostSteps.tap(HostSteps.openDeals(), "Deals", CityHostSubMenu.class);
		HostDealView deal = HostSteps.tap(deals, "2-for-1 slices", HostDealView.class);

		WebView web = (WebView) deal.findViewById(R.id.host_content_web_view);
		assertEquals("http://deals.example/offers/5?from=app", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://deals.example/offers/5/redeem?offer=5"));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The appended credentials are the token stored by HostSteps.signIn.
		assertEquals("http://deals.example/offers/5/redeem?offer=5&user_credentials=tok7ann", browser.getDataString());
		// false lets the WebView load this link itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.warrensoutdoor.example/"));

		deal.findViewById(R.id.skip_button).performClick();
		assertTrue(deal.isFinishing());
	}
}
