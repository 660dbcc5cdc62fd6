/*
 * Runs as a started service that owns one MediaPlayer and a state value (PLAYING, PAUSED or
 * STOPPED) guarded by the object's lock. onCreate publishes the service through AppManager and
 * hooks up the network and phone listeners; onDestroy unhooks them, stops playback and clears the
 * accessor. A paused player is reused, and a stopped one is rebuilt from the url.
 */
package com.selvibex.core;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.selvibex.core.utils.PhoneToRadioInteraction;

/**
 * The radio: plays the stream url it is given with a MediaPlayer. While the service runs it is the
 * RadioAccessor returned by AppManager.getRadioServiceAccessor(), and playback is paused for lost
 * connectivity and phone calls.
 */
public class AppService extends Service implements RadioAccessor {

	private static final String TAG = "AppService";

	private MediaPlayer player;
	private int state = STOPPED;

	private NetworkToRadioInteraction networkInteraction;
	private PhoneToRadioInteraction phoneInteraction;

	@Override
	public void onCreate() {
		super.onCreate();
		AppManager.setRadioServiceAccessor(this);
		networkInteraction = new NetworkToRadioInteraction();
		networkInteraction.register(this);
		phoneInteraction = new PhoneToRadioInteraction(this);
	}

	@Override
	public void onDestroy() {
		phoneInteraction.destroy();
		networkInteraction.unregister(this);
		stop();
		AppManager.setRadioServiceAccessor(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; they reach the service through AppManager's
		// static accessor instead.
		return null;
	}

	/**
	 * A paused stream goes on where it stopped; otherwise the url is opened, which blocks until
	 * the stream is prepared. A stream that cannot be opened leaves the radio stopped.
	 */
	@Override
	public synchronized void play(String url) {
		// While paused, the url is ignored and the same stream resumes even if a different url is
		// passed; while PLAYING the call does nothing.
		if (state == PAUSED) {
			player.start();
			state = PLAYING;
		} else if (state == STOPPED) {
			player = new MediaPlayer();
			try {
				player.setDataSource(url);
				player.prepare();
				player.start();
				state = PLAYING;
			} catch (Exception e) {
				Log.e(TAG, "can't play " + url, e);
				player.release();
				player = null;
			}
		}
	}

	@Override
	public synchronized void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		// The state is set even when no player exists, so a second call, as from onDestroy after
		// an earlier stop, only sets STOPPED again.
		state = STOPPED;
	}

	@Override
	public synchronized void pause() {
		if (state == PLAYING) {
			player.pause();
			state = PAUSED;
		}
	}

	@Override
	public synchronized boolean isInState(int state) {
		return this.state == state;
	}
}
