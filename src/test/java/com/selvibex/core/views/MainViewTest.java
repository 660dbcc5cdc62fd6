/*
 * Launches the start screen as a MAIN intent would and checks that it hands off at once: it starts
 * AppService, starts TwitterView and finishes itself. Brand settings arrive in the background, so
 * the test waits for AppManager to report the brand initialized before reading the stored hashtag.
 */
package com.selvibex.core.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvibex.core.AppManager;
import com.selvibex.core.AppService;
import com.selvibex.core.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
	}

	@Test
	public void startRunsServiceSavesBrandSettingsAndOpensTwitter() {
		MainView view = Robolectric.buildActivity(MainView.class, new Intent(Intent.ACTION_MAIN)).setup().get();

		assertEquals(AppService.class.getName(), shadowOf(view).getNextStartedService().getComponent().getClassName());
		assertEquals(TwitterView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		assertTrue(view.isFinishing());
		TestSupport.waitFor(() -> AppManager.instance().isBrandInitialized());
		assertEquals("#OgdenCity", AppManager.instance().getSetting("twitter_hashtag"));
	}
}
