/*
 * Runs the Facebook sign-in inside a dialog that can't be dismissed, then signs the user in to the
 * app server with the Facebook id and access token. onCreate loads the layout, builds the dialogs,
 * restores any stored session and registers CustomAuthListener with SessionEvents; onDestroy
 * removes it again. A successful login makes the listener fetch /me and call
 * authenticateUsingFacebookData, whose callback stores the returned user and closes the screen.
 * Cancelling sets result code 1, which FacebookFriendsView reads to close itself. The
 * authenticationWasCanceled flag makes any server reply that arrives after a cancel do nothing.
 */
package com.selvibex.ogden.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ContextHandler;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.facebook.AsyncRequestListener;
import com.selvibex.facebook.FacebookUtils;
import com.selvibex.facebook.LoginButton;
import com.selvibex.facebook.SessionEvents;
import com.selvibex.facebook.SessionStore;
import com.selvibex.ogden.R;

import org.json.JSONObject;

public class FacebookConnectView extends Activity {

	/**
	 * Handed to LoginButton.init as the permissions the login asks for.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream", "read_stream", "offline_access" };

	private LoginButton mLoginButton;
	private Facebook mFacebook;
	private ProgressDialog progress;
	private Dialog dialog;
	private View root;
	private Button cancelButton;
	/**
	 * Must be the same instance in addAuthListener and removeAuthListener, so it is created once
	 * per activity.
	 */
	private SessionEvents.AuthListener authListener = new CustomAuthListener();
	private boolean authenticationWasCanceled = false;// if user cancel
														// auhentication this
														// flag is true

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = ViewUtils.loadLayout(this, R.layout.connect_facebook_dialog);
		initViews();
		initListeners();
		// initViews must run before initListeners, which attaches handlers to the progress dialog
		// and cancel button that initViews creates.
		dialog.show();
	}

	private void initViews() {
		dialog = new Dialog(this, R.style.Theme_CustomTheme);
		dialog.setContentView(root);
		// Back can't dismiss the dialog; the user leaves through the cancel button or by
		// cancelling the progress dialog.
		dialog.setCancelable(false);
		progress = ViewUtils.getProgressDialog(this, R.string.authentication, true);
		cancelButton = (Button) root.findViewById(R.id.cancel_button);
		mLoginButton = (LoginButton) root.findViewById(R.id.facebook_authenticate_button);

		mFacebook = new Facebook();
		SessionStore.restore(mFacebook, this);
		SessionEvents.addAuthListener(authListener);

		mLoginButton.init(mFacebook, PERMISSIONS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionEvents.removeAuthListener(authListener);
	}

	private void initListeners() {
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Set first so server callbacks still in flight see the cancel and skip their
				// dialog and toast work.
				authenticationWasCanceled = true;
				FacebookUtils.getLogInOutButton(FacebookConnectView.this).performClick();
				cancelFacebookConnect();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFacebookConnect();
			}
		});
	}

	private void cancelFacebookConnect() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Result code 1 tells the caller the user cancelled; the success and error paths finish
		// without setting a result.
		setResult(1);
		finish();
	}

	/**
	 * Sends the Facebook data to the server: updates the current user's info
	 * when credentials are stored, otherwise authenticates with it.
	 */
	private void authenticateUsingFacebookData(String uid, String accessToken) {
		final AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {
				// Ignored once the user has cancelled, because the screen is already finishing.
				if (!authenticationWasCanceled) {
					if (progress != null) {
						progress.dismiss();
					}
					// A null or blank reply, and a reply that doesn't parse to a user, both show
					// the error toast and close the screen.
					if (result != null && result.trim().length() != 0) {
						final UserItem user = JSONParserUtils.instance().getUserData(result);
						if (user == null) {
							closeAllViews();
							ViewUtils.showShortToast(FacebookConnectView.this, R.string.authentication_error);
						} else {
							AppManager.instance().user().storeUserData(user);
							AppManager.instance().user().setLoggedInFacebook(true);
							closeAllViews();
							ViewUtils.showShortToast(FacebookConnectView.this, R.string.successful_authentication);
						}
					} else {
						closeAllViews();
						ViewUtils.showShortToast(FacebookConnectView.this, R.string.authentication_error);
					}
				}
			}

			@Override
			public void onError(String message, Throwable throwable) {
				// Unlike onResult, the error handling is posted through ContextHandler's handler
				// before it touches the dialogs.
				ContextHandler.instance().get().post(new Runnable() {
					@Override
					public void run() {
						if (!authenticationWasCanceled) {
							if (progress != null) {
								progress.dismiss();
							}
							ViewUtils.showShortToast(FacebookConnectView.this, R.string.authentication_error);
							closeAllViews();
						}
					}
				});
			}
		};

		final UserDataManager user = AppManager.instance().user();
		// Stored credentials mean an app account exists, so the Facebook id and token are attached
		// to it through updateUserInfo; otherwise the server is asked to sign in with the Facebook
		// data alone.
		if (user.getUserCredentials() != null) {
			AppHttpUtils.updateUserInfo(callback, user.getUserCredentials(), user.getEmail(), user.getPassword(),
					user.getName(), uid, accessToken, null, null, null);
		} else {
			AppHttpUtils.authenticateUsingFacebookData(callback, uid, accessToken);
		}
	}

	private void closeAllViews() {
		if (dialog != null) {
			dialog.dismiss();
		}
		finish();
	}

	/*
	 * The Callback for notifying the application when authorization succeeds or
	 * fails.
	 */
	private class CustomAuthListener implements SessionEvents.AuthListener {
		
		public void onAuthSucceed() {
			// Showing progress is wrapped in runOnUiThread, and any Throwable from show is
			// swallowed so the /me request below still goes out.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (progress != null) {
							progress.show();
						}
					} catch (Throwable e) {
					}
				}
			});

			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			mAsyncRunner.request("/me", new AsyncRequestListener() {
				@Override
				public void onComplete(JSONObject obj) {
					final String uid = obj.optString("id");
					final String name = obj.optString("name");
					AppManager.instance().user().setFacebookName(name);
					String accessToken = mFacebook.getAccessToken();
					// The server call is made only when ValidUtils.checkTextFieldsOnEmpty returns
					// false for the id and the token.
					if (!ValidUtils.checkTextFieldsOnEmpty(uid, accessToken)) {
						authenticateUsingFacebookData(uid, accessToken);
					}
				}
			});
		}

		/**
		 * Finishes without setResult, so the caller gets the default result rather than code 1.
		 */
		public void onAuthFail(String error) {
			ViewUtils.showShortToast(FacebookConnectView.this, R.string.authentication_error);
			closeAllViews();
		}
	}

}
