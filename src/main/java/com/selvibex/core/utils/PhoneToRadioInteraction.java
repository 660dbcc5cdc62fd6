/*
 * Pauses the radio during phone calls and resumes it afterwards. The constructor registers a
 * call-state listener, and each state change goes to handleCallState. Ringing or off-hook pauses
 * playback only if the radio is playing, and sets radioWasPlaying. A later idle state clears the
 * flag and calls play. destroy unregisters the listener.
 */
package com.selvibex.core.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selvibex.core.AppManager;
import com.selvibex.core.RadioAccessor;

public class PhoneToRadioInteraction {
	
	private TelephonyManager telephony = null;
	private PhoneStateListener listener = null;
	private boolean radioWasPlaying = false;
		
	public PhoneToRadioInteraction(Context c){
		telephony = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		
		listener = new PhoneStateListener(){
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				handleCallState(state);
			}
		}; 
		
		telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void handleCallState(int state){
		if(state == TelephonyManager.CALL_STATE_IDLE){
			if(radioWasPlaying){
				radioWasPlaying = false;
				// The flag is cleared before playing, so a repeated idle event does not restart
				// playback.
				radioAccessor().play("url");
			}
		}
		else if(state == TelephonyManager.CALL_STATE_RINGING){
			// Ringing and off-hook are handled alike, and both pause only while the radio is PLAYING.
			if(radioAccessor().isInState(RadioAccessor.PLAYING)){
				radioWasPlaying = true;
				radioAccessor().pause();
			}
		}
		else if(state == TelephonyManager.CALL_STATE_OFFHOOK){
			if(radioAccessor().isInState(RadioAccessor.PLAYING)){
				radioWasPlaying = true;
				radioAccessor().pause();
			}
		}
	}
	
	private RadioAccessor radioAccessor(){
		return AppManager.getRadioServiceAccessor();
	}
	
	public void destroy(){
		// Until this runs, the listener stays registered and keeps acting on the radio.
		telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
	}
	
}
