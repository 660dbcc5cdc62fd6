/*
 * Plain stand-in for com.facebook.android.DialogError of the Facebook Android SDK (see Facebook):
 * a sign-in that could not be made.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * Takes only a message, unlike the SDK's DialogError, which also takes an error code and a
	 * failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
