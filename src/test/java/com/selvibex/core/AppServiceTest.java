/*
 * Robolectric tests of AppService as the app's radio. Each test starts with
 * TestSupport.freshStart, registers a 60 second media source for "url", records every MediaPlayer
 * created, starts the service and plays "url" through the accessor AppManager hands out. The tests
 * then drive play, pause and stop directly. They take the network away through the connectivity
 * shadow and ring the phone through the telephony shadow. The main looper is run so the service's
 * callbacks are delivered before each check.
 */
package com.selvibex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

	/**
	 * Filled in creation order by the create listener, so index 0 is the player of the first play.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ServiceController<AppService> service;
	private RadioAccessor radio;

	@Before
	public void startRadio() {
		TestSupport.freshStart();
		// ShadowMediaPlayer needs media registered for a data source; this one is 60000 ms long
		// with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("url"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// create, then startCommand with flags 0 and start id 1.
		service = Robolectric.buildService(AppService.class, new Intent()).create().startCommand(0, 1);
		// freshStart set the accessor to null, so what is read here was registered by the started
		// service.
		radio = AppManager.getRadioServiceAccessor();
		radio.play("url");
	}

	@Test
	public void playsGivenUrlAndIsTheAccessorWhileRunning() {
		// The service itself is the accessor.
		assertSame(service.get(), radio);
		assertTrue(radio.isInState(RadioAccessor.PLAYING));
		assertTrue(players.get(0).isPlaying());
		assertEquals(DataSource.toDataSource("url"), shadowOf(players.get(0)).getDataSource());

		radio.pause();
		assertTrue(radio.isInState(RadioAccessor.PAUSED));
		assertFalse(players.get(0).isPlaying());
		// The first player plays again after the pause.
		radio.play("url");
		assertTrue(players.get(0).isPlaying());

		radio.stop();
		assertTrue(radio.isInState(RadioAccessor.STOPPED));
		service.destroy();
		// Destroying the service unregisters it as accessor.
		assertNull(AppManager.getRadioServiceAccessor());
	}

	@Test
	public void lostNetworkPausesUntilItIsBack() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to be put back once the loss has been checked.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the next connectivity broadcast reports the loss.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		connectivityChanged();
		assertTrue(radio.isInState(RadioAccessor.PAUSED));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		connectivityChanged();
		assertTrue(radio.isInState(RadioAccessor.PLAYING));
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void callPausesUntilHangUp() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(radio.isInState(RadioAccessor.PAUSED));

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(radio.isInState(RadioAccessor.PLAYING));

		// a call while the radio is off leaves it off
		radio.stop();
		// Both changes are queued before the looper runs, and the service is stopped while they
		// are delivered.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(radio.isInState(RadioAccessor.STOPPED));
	}

	private static void connectivityChanged() {
		// The receiver runs only once the main looper is idled.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
