/*
 * Runs the whole Twitter OAuth sign-in from the settings screen, with a user already signed in
 * locally. The login activity is built from the intent that settings started for a result. Its
 * WebView's authorize page is answered by posting the sign-in form directly, and the callback URL
 * from that response is fed to the WebView client. Afterwards the user record must hold the
 * Twitter id and tokens, and a fresh session on the brand server must return the same tokens,
 * showing they were sent there.
 */
package com.selvibex.core.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;
import com.selvibex.core.UserDataManager;
import com.selvibex.ogden.R;
import com.selvibex.ogden.views.settings.SettingsView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterLoginViewTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void signInStoresTokensAndTellsBrandServer() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingsView.class).setup().get();
		UserDataManager user = AppManager.instance().user();
		user.setUserCredentials("tok8tom");
		user.setLoggedInLocally(true);
		settings.findViewById(R.id.settings_tweeter_button).performClick();
		TwitterLoginView login = Robolectric.buildActivity(TwitterLoginView.class,
				shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
		WebView web = (WebView) login.findViewById(R.id.twitter_oauth_internal_webview);
		// The authorize URL is loaded by background work, so the test polls until the WebView has
		// one.
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

		// The user signs in on the authorize page; Twitter sends the WebView to the callback.
		String page = shadowOf(web).getLastLoadedUrl();
		// Takes everything after "oauth_token=", skipping its 12 characters; this relies on the
		// token being the last query parameter.
		String token = page.substring(page.indexOf("oauth_token=") + 12);
		HttpURLConnection form = post(page.substring(0, page.indexOf('?')),
				"oauth_token=" + token + "&session%5Busername_or_email%5D=tomreyes&session%5Bpassword%5D=tompass1");
		// post does not follow redirects, so the Location header still holds the callback URL.
		String callback = form.getHeaderField("Location");
		// true means the client claimed the callback and completes the exchange itself instead of
		// letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		TestSupport.waitFor(login::isFinishing);

		assertEquals(3, shadowOf(login).getResultCode());
		assertTrue(user.isLoggedInTwitter());
		assertEquals("51003", user.getTwitterUID());
		assertEquals("51003-tomreyesaccess", user.getTwitterOauthToken());
		assertEquals("tomreyes-secret", user.getTwitterOauthSecret());
		HttpURLConnection session = post("http://rails.host.example/user_sessions.json", "email=tom%40mail.example&password=tompass1");
		JSONObject tom = new JSONObject(new Scanner(session.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("user");
		assertEquals("51003-tomreyesaccess", tom.getString("oauth_token"));
		assertEquals("tomreyes-secret", tom.getString("oauth_secret"));
	}

	private static HttpURLConnection post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are left unfollowed so that callers can read a 3xx Location header.
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return connection;
	}
}
