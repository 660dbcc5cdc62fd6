/*
 * Presents a dialog that lets the user sign in through the brand account, Twitter or Facebook,
 * built entirely in the constructor and shown by perform. The local and Twitter buttons hand the
 * dialog to their own operations. For Facebook, a session-wide auth listener fetches /me, then
 * sends the uid and token to the server, either updating the signed-in account or authenticating
 * from scratch. Every outcome of that request closes the dialog, and dismissal unregisters the
 * auth listener. Cancelling the dialog also finishes the host activity.
 */
package com.selvibex.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AbstractOperation;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ContextHandler;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.utils.operations.ConnectWithBrandOperation;
import com.selvibex.core.utils.operations.ShowTwitterConnectDialogOperation;

import org.json.JSONObject;

public class ShowConnectAllDialogOperation extends AbstractOperation {
 
	private ProgressDialog progress;
	private Dialog dialog;
	private ImageButton localAuthenticationButton;
	private ImageButton twitterAuthenticationButton;
	private LoginButton facebookAuthenticationButton;	
	
	/**
	 * Field initialisers run after the AbstractOperation constructor returns and before
	 * initControls, which sets this view as the dialog content.
	 */
	private View root = ViewUtils.loadLayout(getActivity(), R.layout.login_dialog);
	
	private Facebook mFacebook;
	private SessionEvents.AuthListener authListener = new CustomAuthListener();
	private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access"};
	
	public ShowConnectAllDialogOperation(Activity activity) {
		super(activity);
		initControls();
		initListeners();
	}
	
	private void initControls() {
		dialog = new Dialog(getActivity(), R.style.Theme_CustomTheme);
		dialog.setContentView(root);
		dialog.setCancelable(true);
		
		progress = ViewUtils.getProgressDialog(getActivity(), R.string.authentication);
		
		// Backing out of the dialog closes the whole host activity, not just the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// This dialog is the callback's parameter, which shadows the field. Dismissing it
				// also fires the dismiss listener below, removing the auth listener.
				dialog.dismiss();
				getActivity().finish();
			}
		});
		// The operation ends with its dialog, and so does its Facebook listener.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SessionEvents.removeAuthListener(authListener);
			}
		});
		localAuthenticationButton = (ImageButton) root.findViewById(R.id.local_authenticate_button);
		twitterAuthenticationButton = (ImageButton) root.findViewById(R.id.twitter_authenticate_button);
		facebookAuthenticationButton = (LoginButton) root.findViewById(R.id.facebook_authenticate_button);

		// The saved session is restored and the listener registered before the button is
		// initialised, so Facebook events raised from it reach this operation.
		mFacebook = new Facebook();
        SessionStore.restore(mFacebook, getActivity());
        SessionEvents.addAuthListener(authListener);
	    facebookAuthenticationButton.init(mFacebook, PERMISSIONS);  	
	}
	
	private void initListeners() {
		localAuthenticationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current dialog is passed to the chosen operation rather than being closed
				// here.
				new ConnectWithBrandOperation(getActivity(), dialog).perform();
			}
		});
		
		twitterAuthenticationButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				new ShowTwitterConnectDialogOperation(getActivity(), dialog).perform();
			}
		});
	}
	
	private class CustomAuthListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() {
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			  mAsyncRunner.request("/me", new AsyncRequestListener() {					
					@Override
					public void onComplete(final JSONObject obj) {
					    // Reads the Facebook id from the /me response. The token comes from the
					    // shared Facebook instance, and both must pass the empty-field check
					    // before the server call.
					    String uid = obj.optString("id");
					    String token =  mFacebook.getAccessToken();
					    if (!ValidUtils.checkTextFieldsOnEmpty(uid, token)) {
						    authenticateUsingFacebookData(uid, token);
					    }
					}					
				});			
		}

		/**
		 * A failed Facebook login toasts an error and dismisses the dialog, which also unregisters
		 * this listener. The host activity stays open.
		 */
		public void onAuthFail(String error) {
			ViewUtils.showShortToast(getActivity(), R.string.authentication_error);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void perform() {
		dialog.show();
	}
	
	private void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void authenticateUsingFacebookData(final String uid, final String accessToken) {
		// This is called from the /me completion listener, so the progress dialog is shown through
		// runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progress.show();
			}
		});
	  AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				 progress.dismiss();
				 // Every branch closes the dialog. It is closed after user data and the Facebook
				 // flag are stored on success, and before the toast on failure.
				 if ((result != null) && (result.trim().length() != 0)) {					 
					 UserItem user = JSONParserUtils.instance().getUserData(result);
					 if (user == null) {
						 closeDialog();
						 ViewUtils.showShortToast(getActivity(), R.string.authentication_error);
					 } else {
						AppManager.instance().user().storeUserData(user);
						AppManager.instance().user().setLoggedInFacebook(true);
						closeDialog();
						ViewUtils.showShortToast(getActivity(), R.string.successful_authentication);
					 }				
				 } else {				 
					 closeDialog();
					 ViewUtils.showShortToast(getActivity(), R.string.authentication_error);
				 }
			}
			@Override
			public void onError(String message, Throwable throwable) {
				progress.dismiss();
				// The progress dialog is dismissed directly, while the toast and dialog close are
				// posted through the handler from ContextHandler.
				ContextHandler.instance().get().post(new Runnable() {
					
					@Override
					public void run() {
						ViewUtils.showShortToast(getActivity(), R.string.authentication_error);
						closeDialog();
					}
				});
			}
		};
		UserDataManager user = AppManager.instance().user();
		// Existing credentials mean an account is already signed in, so the Facebook uid and token
		// are attached to it along with its current email, password and name. Otherwise the server
		// authenticates from the Facebook data alone.
		if (user.getUserCredentials() != null) {
			AppHttpUtils.updateUserInfo(callback, 
					                    user.getUserCredentials(), 
					                    user.getEmail(), 
					                    user.getPassword(), 
					                    user.getName(), 
					                    uid, 
					                    accessToken, null, null, null);
		} else {
			AppHttpUtils.authenticateUsingFacebookData(callback, uid, accessToken);
		}
	}

}
