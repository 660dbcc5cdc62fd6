/*
 * Checks that a failed fetch of the brand settings leaves the brand uninitialised, and that the
 * next start of CityMainView asks the server again. The first start points at a host that cannot
 * be reached and waits for HttpUtils to log an IOException. The second start points at a reachable
 * server and waits until settings such as the Twitter hashtag are loaded.
 */
package com.selvibex.core.city.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selvibex.core.AppManager;
import com.selvibex.core.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CityMainViewTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void failedSettingsRequestIsAskedAgainByNextStart() {
		// a brand server chosen earlier in the settings that cannot be reached
		AppManager.instance().init(RuntimeEnvironment.getApplication());
		AppManager.instance().setSettingsServerUrl("gone.host.example");
		Robolectric.buildActivity(CityMainView.class).setup();
		// Waiting for the IOException log ensures the failed request has finished before the state
		// is checked; otherwise isBrandInitialized could be false only because the request was
		// still in flight.
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("HttpUtils").stream()
				.anyMatch(log -> log.msg.startsWith("IOException")));
		assertFalse(AppManager.instance().isBrandInitialized());

		// Only the server URL changes between the two starts, so loading the settings here shows
		// the earlier failure was not remembered as final.
		AppManager.instance().setSettingsServerUrl("rails.host.example");
		Robolectric.buildActivity(CityMainView.class).setup();
		TestSupport.waitFor(() -> AppManager.instance().isBrandInitialized());
		assertEquals("#OgdenCity", AppManager.instance().getSetting("twitter_hashtag"));
	}
}
