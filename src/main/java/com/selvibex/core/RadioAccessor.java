/*
 * Playback control contract whose state codes PLAYING, STOPPED and PAUSED are checked through
 * isInState.
 */
package com.selvibex.core;

public interface RadioAccessor {

	static final int PLAYING = 1;
	static final int STOPPED = 2;
	static final int PAUSED = 3;
	
	void play(String url);
	void stop();
	void pause();
	boolean isInState(int state);
}
