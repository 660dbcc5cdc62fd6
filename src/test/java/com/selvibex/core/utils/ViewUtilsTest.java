/*
 * Checks two view helpers against a bare activity: the notification builder, whose tap sends a
 * broadcast announcing new data for the brand, and the ads WebView, which loads an ad and hands
 * outside links to the browser. The @Before step initializes AppManager and AppConfig with the
 * application context before either helper is called, as the first screen would.
 */
package com.selvibex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

	private Activity activity;

	@Before
	public void startApp() {
		// what the first screen sets up
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppManager.instance().init(activity.getApplicationContext());
		AppConfig.instance().setContext(activity.getApplicationContext());
	}

	@Test
	public void notificationBroadcastsNewDataOfTheBrand() {
		Notification notification = ViewUtils.getNotification(activity, R.drawable.logo, "New deals");

		assertEquals(R.drawable.logo, notification.icon);
		assertEquals("New deals", notification.tickerText.toString());
		// Comparing the whole flags field with assertEquals means auto-cancel is the only flag
		// set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);
		Intent broadcast = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(shadowOf(notification.contentIntent).isBroadcast());
		assertEquals("android.intent.action.HOST_NEW_DATA_BECAME_AVAILABLE", broadcast.getAction());
		assertEquals("Ogden", broadcast.getStringExtra("Host_App_Name"));
	}

	@Test
	public void adsWebViewLoadsFreshAdAndOpensOutsideLinksInBrowser() {
		WebView web = (WebView) ViewUtils.getAdsWebView(activity, AppUtils.instance().getTwitterAdsUrl())
				.findViewById(R.id.ads_webview);

		// Any digits are accepted for the rnd value, so the loaded URL is matched against a
		// pattern rather than a fixed string.
		assertTrue(shadowOf(web).getLastLoadedUrl()
				.matches("http://rails\\.host\\.example/ads/small\\?brand=Ogden&placement=twitter&rnd=\\d+"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// false keeps a link on the ad host inside the WebView. true means the client handled the
		// link itself by starting an ACTION_VIEW intent from the activity, which is read back
		// below.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://rails.host.example/ads/small?brand=Ogden&rnd=2"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://deals.example/offers/5?from=app"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://deals.example/offers/5?from=app", browser.getDataString());
	}
}
