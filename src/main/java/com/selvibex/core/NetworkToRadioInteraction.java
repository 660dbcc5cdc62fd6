/*
 * Pauses the shared radio when a connectivity broadcast finds no active network or only a failover
 * one, and resumes it when a regular network is active again. The radioWasPlaying flag links the
 * two paths, so a resume happens only after a pause this receiver made. Broadcasts arrive only
 * between register and unregister, and both calls must use the same receiver instance.
 */
package com.selvibex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkToRadioInteraction extends BroadcastReceiver {

	/**
	 * Set only when this receiver paused a playing radio. It is cleared before resuming, so one
	 * pause leads to at most one resume.
	 */
	private boolean radioWasPlaying = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if ((intent != null) 
					&& (intent.getAction() != null) 
					&& (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))) {
				checkNetwork(context);
			} 
		} catch (RuntimeException e) {}
	}

	private void checkNetwork(Context context) {
		ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
		
		if (networkInfo == null) {
			stopRadioIfPlaying();
		} else if (networkInfo.isFailover()) {
			stopRadioIfPlaying();
		} else {
			restartRadio();
		}
	}

	private void restartRadio() {
		if (radioWasPlaying) {
			// Cleared before play, so later broadcasts that still report a network do not call
			// play again.
			radioWasPlaying = false;
			radioAccessor().play("url");
		}
	}

	private void stopRadioIfPlaying() {
		if (radioAccessor().isInState(RadioAccessor.PLAYING)) {
			radioAccessor().pause();
			radioWasPlaying = true;
		}
	}

	private RadioAccessor radioAccessor() {
		return AppManager.getRadioServiceAccessor();
	}
	
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
	}
	
	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}
}
