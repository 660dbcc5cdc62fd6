/*
 * Drives the account settings screen: it shows the user's name and email, toggles Twitter
 * connection, hosts a Facebook login button, and opens the edit, feedback and hidden
 * server-settings screens. An AppManager observer subscribed in init re-reads the email and
 * Twitter state when they change, and onDestroy unsubscribes it along with the Facebook session
 * listeners. After a successful Facebook login the /me request supplies the uid, which is sent
 * with the access token either to update the existing account or to authenticate afresh. Logging
 * out of a service calls the server, and the matching flag on UserDataManager is cleared only when
 * the response parses as a user.
 */
package com.selvibex.facebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.CheckResult;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.entities.UserItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ContextHandler;
import com.selvibex.core.utils.ValidUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.utils.operations.UserEditOperation;
import com.selvibex.core.views.CommonView;
import com.selvibex.core.views.TwitterLoginView;

import org.json.JSONObject;

public class SettingsView extends CommonView {

	/**
	 * Created in initViews and shared by the login, logout and Facebook flows. It is shown when a
	 * request starts and dismissed in each callback.
	 */
	private ProgressDialog progress;

	private Button editButton;
	private ImageButton ifanButton;
	private TextView accountName;
	private Button sendFeedback;
	private TextView emailTextView;
	private ImageButton twitterButton;
	private LoginButton logoutFacebookButton;
	
	private Facebook mFacebook;
	/**
	 * Both listeners are registered globally with SessionEvents in initViews. They must be removed
	 * in onDestroy so that they stop calling into this activity.
	 */
	private SessionEvents.AuthListener authListener = new CustomAuthListener();
	private SessionEvents.LogoutListener logoutListener = new CustomLogoutListener();
	/**
	 * Permission list handed to the LoginButton when it is initialised.
	 */
	private static final String[] PERMISSIONS = new String[] {"publish_stream", "read_stream", "offline_access"};
	
	 /**
	  * Keeps the screen in step with user state changed elsewhere: an email change rebinds both
	  * text labels, and a Twitter auth change updates the button image.
	  */
	 private AppManager.Observer observer = new AppManager.Observer() {
		public void onUserEmailChanged() {
			bindData();
		}

		public void onTwitterAuthenticationChanged() {
			refreshTwitterButtonState();
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.settings_layout;
	}

	@Override
	protected void init() {
		// Any exception during setup, including IllegalStateException from app(), is reported as a
		// load error instead of crashing the activity.
		try {
			super.init();
			initViews();
			initListeners();
			bindData();
			app().subscribe(observer);
		} catch(Exception e) {
			showLoadErrorMessage();
		}
	}

	@Override
	protected boolean shouldUseRadio() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the subscribe in init() so the observer does not outlive the activity; so are
		// the Facebook listeners added in initViews().
		app().unSubscribe(observer);
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
	}

	private void refreshTwitterButtonState() {
		// The image mirrors the action the Twitter button's click performs for the same flag: log
		// out when connected, open the login screen otherwise.
		if (user().isLoggedInTwitter()) {
			twitterButton.setImageResource(R.drawable.logout_of_twitter);
		} else {
			twitterButton.setImageResource(R.drawable.btn_connect_with_twitter);
		}
	}
	
	private void initViews() {
		twitterButton = (ImageButton) findViewById(R.id.settings_tweeter_button);
		editButton = (Button) findViewById(R.id.settings_edit_button);
		sendFeedback = (Button) findViewById(R.id.settings_send_feedback_button);
		ifanButton = (ImageButton) findViewById(R.id.ifan_button);
		accountName = (TextView) findViewById(R.id.settings_account_text);
		emailTextView = (TextView) findViewById(R.id.settings_email_text);
		progress = ViewUtils.getProgressDialog(this);

		logoutFacebookButton = (LoginButton)findViewById(R.id.settings_facebook_logout_button);
        
	    // The session is restored and both listeners are added before the button is initialised.
	    // This way the button starts from the saved session, and any events it raises reach these
	    // listeners.
	    mFacebook = new Facebook();
        SessionStore.restore(mFacebook, this);
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
	    logoutFacebookButton.init(mFacebook, PERMISSIONS);  
	    
	    refreshTwitterButtonState();
	}

	private class CustomAuthListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() { 
			// The /me request runs asynchronously. Its result only supplies the Facebook id, and
			// the token is read from the same Facebook instance.
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			  mAsyncRunner.request("/me", new AsyncRequestListener() {					
					@Override
					public void onComplete(final JSONObject obj) {
						// A null response is ignored silently, with no toast and no progress
						// dialog.
						if (obj != null) {
							String uid = obj.optString("id");
							String token =  mFacebook.getAccessToken();
							// Authentication proceeds only when the empty-field check returns
							// false for the uid and token. optString gives an empty string when
							// "id" is missing.
							if (!ValidUtils.checkTextFieldsOnEmpty(uid, token)) {
								authenticateUsingFacebookData(uid, token);
							}	
						}								
					}					
				});			
		}

		public void onAuthFail(String error) {
			ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
		}
	}
	
	private class CustomLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
			// The progress dialog is shown through the handler from ContextHandler rather than
			// directly on the calling thread.
			ContextHandler.instance().get().post(new Runnable() {
				
				@Override
				public void run() {
					if (progress != null) {
						progress.show();
					}
				}
			});
		}

		public void onLogoutFinish() {
			if (progress != null) {
			  progress.dismiss();
			}
			// The server is told about the logout only when the app still has the user marked as
			// logged in to Facebook.
			if (user().isLoggedInFacebook()) {
				doLogoutOf("facebook");
			}
		}
	}
	
	private void authenticateUsingFacebookData(final String uid, final String accessToken) {
		try	{
			// This method is entered from the /me completion listener, so showing the dialog is
			// routed through runOnUiThread.
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					if (progress != null) {
						progress.show();
					}
				}
			});
			AsyncCallback<String> callback = new AsyncCallback<String>() {
				@Override
				public void onResult(String result) {
					if (progress != null) {
						progress.dismiss();
					}
					// Blank or whitespace-only responses and responses that do not parse into a
					// UserItem both end with the same authentication-error toast.
					if ((result != null) && (result.trim().length() != 0)) {
						UserItem user = JSONParserUtils.instance().getUserData(result);
						if (user == null) {
							ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
						} else {
							// On success the parsed user replaces the stored data, and the
							// Facebook flag is set.
							user().storeUserData(user);
							user().setLoggedInFacebook(true);
							ViewUtils.showShortToast(SettingsView.this, R.string.successful_authentication);
						}
					} else {
						ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
					}
				}

				@Override
				public void onError(String message, Throwable throwable) {
					// The error path dismisses the dialog and toasts through the handler, unlike
					// onResult, which does so directly.
					ContextHandler.instance().get().post(new Runnable() {
						
						public void run() {
							if (progress != null) {
								progress.dismiss();
							}
							ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
						}
					});
				}
			};
			// With existing credentials, the Facebook uid and token are attached to the current
			// account by resending its email, password and name; the three trailing arguments are
			// passed as null. Without credentials, the user is authenticated by Facebook data
			// alone.
			if (user().getUserCredentials() != null) {
				AppHttpUtils.updateUserInfo(callback, 
						                    user().getUserCredentials(), 
						                    user().getEmail(), 
						                    user().getPassword(), 
						                    user().getName(), 
						                    uid, 
						                    accessToken, null, null, null);
			} else {
				AppHttpUtils.authenticateUsingFacebookData(callback, uid, accessToken);
			}
		} catch (Exception e) {
			// Only the message is recorded; the user sees nothing from this path.
			String errorMessage = new StringBuilder("Error while authentication using facebook data on settings view").
					                          append(e != null ? e.getMessage() : " ").
					                          toString();
			registerErrorEvent(errorMessage);
		}		
	}
	
	private void initListeners() {
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UserEditOperation(SettingsView.this).perform();
			}
		});

		ifanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSettingIfanView();
			}
		});

		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same flag that picks the button image decides between server logout and
				// launching the Twitter login screen, using request code 3.
				if (user().isLoggedInTwitter()) {
					doLogoutOf("twitter");
				}
				else {					
					Intent intent = new Intent(SettingsView.this, TwitterLoginView.class);		
					startActivityForResult(intent, 3);			
				}
			}
		});

		sendFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    final String appInfoFormat = "%s %s %s";
				// Opens an email with the platform type, brand name and app version as the
				// subject, separated by single spaces, and an empty body.
				ViewUtils.email(SettingsView.this, 
						                     new String[] { "feedback@company.example" }, 
						                     String.format(appInfoFormat, 
						                     app().getPlatformType(),
						                     AppConfig.instance().getBrandName(),
						                     app().getBrandAppVersion()), 
						                     "");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// The Twitter button is refreshed only when the returned result code is 3. Any other
		// result leaves the image unchanged.
		if (resultCode == 3) {
			refreshTwitterButtonState();
		}
	}
	
	private AppManager app() {
		// Fails fast with a clear message when the AppManager singleton is missing, which init
		// turns into a load error.
		if (AppManager.instance() == null) {
			throw new IllegalStateException("AppManager mustn't be null!!!");
		}
		return AppManager.instance();
	}

	private UserDataManager user() {
		return app().user();
	}

	private void goToSettingIfanView() {
		Intent intent = new Intent(getApplicationContext(), SettingsIFanView.class);
		startActivity(intent);
	}

	private void doLogoutOf(final String thirdPartyService) {	
		// The progress dialog stays up until one of the callbacks dismisses it.
		progress.show();
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				if (progress != null) {
					progress.dismiss();
				}
				// Success means the response parsed into a user. Only then is the flag for the
				// named service cleared; any other service name clears nothing. Success and
				// failure both toast the message from CheckResult.
				CheckResult checkResult = getCheckResult(result);
				if (checkResult.isSuccess()) {
					UserDataManager user = user();
					if ("facebook".equals(thirdPartyService)) {
						user.setLoggedInFacebook(false);
					} else if ("twitter".equals(thirdPartyService)) {
						user.setLoggedInTwitter(false);
					}
					ViewUtils.showShortToast(SettingsView.this, checkResult.getMessage());
				} else {
					ViewUtils.showShortToast(SettingsView.this, checkResult.getMessage());
				}
			}

			@Override
			public void onError(String message, Throwable throwable) {
				if (progress != null) {
					progress.dismiss();
				}
				ViewUtils.showShortToast(SettingsView.this, message);
			}
		};
		String userCredentials = user().getUserCredentials();
		AppHttpUtils.logout(callback, userCredentials, thirdPartyService);
	}

	private CheckResult getCheckResult(String result) {
		String errorMessage = getApplicationContext().getResources().getString(R.string.authentication_error);
		String successMessage = getApplicationContext().getResources().getString(R.string.successful_logged_out);
		CheckResult checkResult;
		// For example, a response of "  " trims to length 0 and gives a failed result with the
		// authentication-error text. A parseable user gives success with the logged-out text.
		if ((result != null) && (result.trim().length() != 0)) {
			UserItem userItem = JSONParserUtils.instance().getUserData(result);
			if (userItem == null) {
				checkResult = new CheckResult(errorMessage, false);
			} else {
				checkResult = new CheckResult(successMessage, true);
			}
		} else {
			checkResult = new CheckResult(errorMessage, false);
		}
		return checkResult;
	}

	private void bindData() {
		UserDataManager user = user();
		setTextTo(accountName, user.getName());
		setTextTo(emailTextView, user.getEmail());
	}

	private void setTextTo(TextView textView, String text) {
		final String unsetValue = getApplicationContext().getResources().getString(R.string.unset_text_value);
		// A null or empty name or email is shown as the unset placeholder string instead of a
		// blank label.
		if (ValidUtils.isEmptyString(text)) {
			textView.setText(unsetValue);
		} else {
			textView.setText(text);
		}
	}

	@Override
	protected String getActivityName() {
		return "settings";
	}
}
