/*
 * An ImageButton that toggles a Facebook session. init stores the session and permissions, sets
 * the image from the session's validity and installs the click toggle. login goes through
 * Facebook.authorize and, on completion, saves the session and tells the auth listeners. logout
 * tells the logout listeners first, then ends and clears the session, then posts the finish.
 */
package com.selvibex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.selvibex.core.R;

/**
 * Facebook login/logout button. A click signs in when the session is not valid and signs out when
 * it is; the session is saved or cleared through SessionStore and SessionEvents is told.
 */
public class LoginButton extends ImageButton {

	private Facebook mFb;
	private String[] mPermissions;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before the button is clicked, as the listener uses mFb; the image shows the
	 * session state at this call.
	 */
	public void init(Facebook fb, String[] permissions) {
		mFb = fb;
		mPermissions = permissions;
		setImageResource(fb.isSessionValid() ? R.drawable.logout_button : R.drawable.login_button);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validity is checked at each click, so the button follows a session changed
				// elsewhere.
				if (mFb.isSessionValid()) {
					logout();
				} else {
					login();
				}
			}
		});
	}

	private void login() {
		// The view is inflated with its activity as context.
		mFb.authorize((Activity) getContext(), mPermissions, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// Saved only after authorization completes, so a failed dialog leaves the stored
				// session untouched.
				SessionStore.save(mFb, getContext());
				setImageResource(R.drawable.logout_button);
				SessionEvents.onLoginSuccess();
			}

			@Override
			public void onError(DialogError e) {
				SessionEvents.onLoginError(e.getMessage());
			}
		});
	}

	/**
	 * The finish is posted to the main looper, so it comes after what the begin listeners posted
	 * there (SettingsView shows its progress that way).
	 */
	void logout() {
		// Begin listeners run synchronously, before the session is touched.
		SessionEvents.onLogoutBegin();
		mFb.logout(getContext());
		// After this, a later SessionStore.restore finds no saved token or expiry.
		SessionStore.clear(getContext());
		setImageResource(R.drawable.login_button);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SessionEvents.onLogoutFinish();
			}
		});
	}
}
