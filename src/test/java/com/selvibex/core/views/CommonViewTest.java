/*
 * Tests behavior shared by the app's screens, using TwitterView as the host. It covers the radio
 * button wired to the background service, and the count of visible screens that AppManager keeps
 * in a private static field. The count is read through reflection and compared with its starting
 * value, so counts left over from other tests do not matter.
 */
package com.selvibex.core.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.selvibex.core.AppManager;
import com.selvibex.core.AppService;
import com.selvibex.core.R;
import com.selvibex.core.RadioAccessor;
import com.selvibex.core.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommonViewTest {

	@Before
	public void reset() {
		TestSupport.freshStart();
		// Gives Robolectric's media player a 60-second duration and no preparation delay for the
		// data source named url, so a player pointed at it can prepare and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("url"), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void radioButtonShowsAndTogglesTheRadio() {
		// Creates the service before the radio accessor is taken from AppManager and before any
		// screen exists.
		Robolectric.buildService(AppService.class).create();
		RadioAccessor radio = AppManager.getRadioServiceAccessor();
		TwitterView view = Robolectric.buildActivity(TwitterView.class,
				new Intent(RuntimeEnvironment.getApplication(), TwitterView.class)).setup().get();
		ImageButton button = (ImageButton) view.findViewById(R.id.app_radio_button);
		assertEquals(R.drawable.btn_radio_play, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick();
		// Waiting both for the button to be enabled and for the radio to reach PLAYING means the
		// switch has finished before the icon is read.
		TestSupport.waitFor(() -> button.isEnabled() && radio.isInState(RadioAccessor.PLAYING));
		assertEquals(R.drawable.btn_radio_stop, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick();
		TestSupport.waitFor(() -> button.isEnabled() && radio.isInState(RadioAccessor.PAUSED));
		assertEquals(R.drawable.btn_radio_play, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void visibleScreensAreCountedThroughPauses() {
		int before = ReflectionHelpers.getStaticField(AppManager.class, "activitiesStackCount");
		ActivityController<TwitterView> screen = Robolectric.buildActivity(TwitterView.class,
				new Intent(RuntimeEnvironment.getApplication(), TwitterView.class)).setup();
		// a dialog or a screen partly over it pauses it without stopping it
		screen.pause().resume();
		assertEquals(before + 1, (int) ReflectionHelpers.getStaticField(AppManager.class, "activitiesStackCount"));
		// Only stop, not pause, takes the screen back out of the count.
		screen.pause().stop();
		assertEquals(before, (int) ReflectionHelpers.getStaticField(AppManager.class, "activitiesStackCount"));
	}
}
