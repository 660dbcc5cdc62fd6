/*
 * Builds a LoginButton on a Facebook session restored from SessionStore and makes its click always
 * sign out.
 */
package com.selvibex.facebook;

import android.app.Activity;
import android.view.View;

import com.facebook.android.Facebook;

public class FacebookUtils {

	/**
	 * A login button on the stored session whose click signs out of Facebook (see
	 * LoginButton.logout); it is not put on screen.
	 */
	public static LoginButton getLogInOutButton(Activity activity) {
		Facebook facebook = new Facebook();
		// Restored before init, so init picks the logout image when the saved session is still
		// valid.
		SessionStore.restore(facebook, activity);
		final LoginButton button = new LoginButton(activity);
		button.init(facebook, new String[0]);
		// Replaces the toggle listener that init installed, so this button never starts a sign-in.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.logout();
			}
		});
		return button;
	}
}
