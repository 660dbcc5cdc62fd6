/*
 * Account settings screen: shows the user's name and email and manages the Facebook and Twitter
 * links, profile editing, feedback mail and the entry to SettingsIFanView. Facebook events arrive
 * through SessionEvents: a successful login fetches /me and then either adds the Facebook uid and
 * token to the existing account or signs in with them, while a finished Facebook logout is
 * reported to the server through doLogoutOf. An AppManager observer rebinds name and email or
 * refreshes the Twitter button when those change. The listeners and observer registered during
 * init are removed in onDestroy, and one ProgressDialog is shown and dismissed around the
 * requests.
 */
package com.selvibex.ogden.views.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.selvibex.core.AppManager;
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
import com.selvibex.facebook.AsyncRequestListener;
import com.selvibex.facebook.LoginButton;
import com.selvibex.facebook.SessionEvents;
import com.selvibex.facebook.SessionStore;
import com.selvibex.ogden.R;

import org.json.JSONObject;

public class SettingsView extends CommonView {

    /**
     * Shared by every request on this screen; it is null until initViews runs, which is why most
     * uses check it first.
     */
    private ProgressDialog progress;

    private TextView accountName;
    private TextView emailTextView;
    private Button editButton;
    private Button sendFeedback;
    private ImageButton twitterButton;
    private ImageButton ifanButton;
    private LoginButton logoutFacebookButton;
    /**
     * Restored from SessionStore in initViews, then used for the /me request and as the source of
     * the access token.
     */
    private com.facebook.android.Facebook mFacebook;
    private SessionEvents.AuthListener authListener = new CustomAuthListener();
    private SessionEvents.LogoutListener logoutListener = new CustomLogoutListener();

    /**
     * Facebook permissions handed to the login button when it is initialised.
     */
    private static final String[] PERMISSIONS =
            new String[] { "publish_stream", "read_stream", "offline_access" };

    /**
     * Turns a successful Facebook login into an app login by reading the Facebook user id from
     * /me.
     */
    private class CustomAuthListener implements SessionEvents.AuthListener {
        @Override
        public void onAuthSucceed() {
            AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
            mAsyncRunner.request("/me", new AsyncRequestListener() {
                @Override
                public void onComplete(JSONObject obj) {
                    if (obj != null) {
                        // optString returns an empty string when "id" is absent, so a missing id
                        // fails the emptiness check below rather than throwing.
                        final String uid = obj.optString("id");
                        final String accessToken = mFacebook.getAccessToken();
                        // The server is contacted only when both the uid and the token pass
                        // ValidUtils' emptiness check.
                        if (!ValidUtils.checkTextFieldsOnEmpty(uid, accessToken)) {
                            authenticateUsingFacebookData(uid, accessToken);
                        }
                    }
                }
            });
        }

        @Override
        public void onAuthFail(String error) {
            ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
        }
    }

    /**
     * Shows the progress dialog while the Facebook session logs out, then tells the server.
     */
    private class CustomLogoutListener implements SessionEvents.LogoutListener {

        @Override
        public void onLogoutBegin() {
            // The show is posted through ContextHandler's handler rather than called directly on
            // the calling thread.
            ContextHandler.instance().get().post(new Runnable() {
                @Override
                public void run() {
                    if (progress != null) {
                        progress.show();
                    }
                }
            });
        }

        @Override
        public void onLogoutFinish() {
            if (progress != null) {
                progress.dismiss();
            }
            // The server is told only while the app still records a Facebook login; doLogoutOf
            // clears that flag on success.
            if (user().isLoggedInFacebook()) {
                doLogoutOf("facebook");
            }
        }
    }

    /**
     * Keeps the screen in step with AppManager: email changes rebind the text fields, and Twitter
     * changes update the button image.
     */
    private AppManager.Observer observer = new AppManager.Observer() {
        @Override
        public void onUserEmailChanged() {
            bindData();
        }

        @Override
        public void onTwitterAuthenticationChanged() {
            refreshTwitterButtonState();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.settings_layout;
    }

    @Override
    protected void init() {
        // Any exception during setup shows the load error message instead of crashing; if it is
        // thrown before subscribe, the observer is never registered.
        try {
            super.init();
            initViews();
            initListeners();
            bindData();
            app().subscribe(observer);
        } catch (Exception e) {
            showLoadErrorMessage();
        }
    }

    /**
     * Removes the observer and both SessionEvents listeners that were added during init.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app().unSubscribe(observer);
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
    }

    /**
     * The button shows the logout image while logged in to Twitter and the connect image
     * otherwise.
     */
    private void refreshTwitterButtonState() {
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

        // Created before the SessionEvents listeners are added, because those listeners use it.
        progress = ViewUtils.getProgressDialog(this);

        logoutFacebookButton = (LoginButton) findViewById(R.id.settings_facebook_logout_button);
        mFacebook = new com.facebook.android.Facebook();
        // The stored session is restored before the listeners are registered and the login button
        // is initialised with it.
        SessionStore.restore(mFacebook, this);
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
        logoutFacebookButton.init(mFacebook, PERMISSIONS);

        refreshTwitterButtonState();
    }

    /**
     * Reached from the Facebook request listener; the progress dialog is shown through
     * runOnUiThread.
     */
    private void authenticateUsingFacebookData(String uid, String accessToken) {
        try {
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
                    // A null or whitespace-only response counts as failure, as does one that
                    // JSONParserUtils cannot turn into a UserItem.
                    if (result == null || result.trim().length() == 0) {
                        ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
                        return;
                    }
                    UserItem user = JSONParserUtils.instance().getUserData(result);
                    if (user == null) {
                        ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
                    } else {
                        // User data is stored first, then the Facebook flag is set to mark the
                        // login.
                        user().storeUserData(user);
                        user().setLoggedInFacebook(true);
                        ViewUtils.showShortToast(SettingsView.this, R.string.successful_authentication);
                    }
                }

                @Override
                public void onError(String message, Throwable throwable) {
                    // Error handling is posted through ContextHandler's handler, unlike onResult,
                    // which dismisses the dialog and shows its toast directly.
                    ContextHandler.instance().get().post(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            ViewUtils.showShortToast(SettingsView.this, R.string.authentication_error);
                        }
                    });
                }
            };
            // With existing credentials the account is updated, keeping its current email,
            // password and name and adding the Facebook uid and token, with the last three fields
            // null; without credentials a new Facebook authentication is made.
            if (user().getUserCredentials() != null) {
                AppHttpUtils.updateUserInfo(callback, user().getUserCredentials(), user().getEmail(),
                        user().getPassword(), user().getName(), uid, accessToken, null, null, null);
            } else {
                AppHttpUtils.authenticateUsingFacebookData(callback, uid, accessToken);
            }
        } catch (Exception e) {
            // The prefix is followed directly by the exception message, or by a single space when
            // there is none.
            String errorMessage = new StringBuilder("Error while authentication using facebook data on settings view")
                    .append(e != null ? e.getMessage() : " ").toString();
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
        // While logged in to Twitter a tap logs out; otherwise it opens TwitterLoginView with
        // request code 3.
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user().isLoggedInTwitter()) {
                    doLogoutOf("twitter");
                } else {
                    Intent intent = new Intent(SettingsView.this, TwitterLoginView.class);
                    // 3 identifies the Twitter login request
                    startActivityForResult(intent, 3);
                }
            }
        });
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appInfoFormat = "%s %s %s";
                // The subject is platform type, brand name and app version joined by single
                // spaces, and the body is empty.
                ViewUtils.email(SettingsView.this, new String[] { "feedback@mail.example" },
                        String.format(appInfoFormat, app().getPlatformType(), AppConfig.instance().getBrandName(),
                        app().getBrandAppVersion()), "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The button is refreshed only when the returned result code is 3; any other result leaves
        // it unchanged.
        if (resultCode == 3) {
            refreshTwitterButtonState();
        }
    }

    /**
     * Fails fast with IllegalStateException when AppManager has no instance, instead of returning
     * null to callers.
     */
    private AppManager app() {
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
        // Called without a null check, so progress must already exist, meaning initViews has run.
        progress.show();
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                if (progress != null) {
                    progress.dismiss();
                }
                // Success is decided by getCheckResult, and only the named service's flag is
                // cleared; both outcomes show the result's message.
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
        // The logout request is sent with the stored credentials and the service name, either
        // "facebook" or "twitter".
        String userCredentials = user().getUserCredentials();
        AppHttpUtils.logout(callback, userCredentials, thirdPartyService);
    }

    /**
     * The result counts as a success only when the response parses into a UserItem. Example: a
     * response of "   " trims to length 0 and gives the authentication error message with success
     * set to false.
     */
    private CheckResult getCheckResult(String result) {
        CheckResult checkResult;
        String errorMessage = getApplicationContext().getResources().getString(R.string.authentication_error);
        String successMessage = getApplicationContext().getResources().getString(R.string.successful_logged_out);
        if (result == null || result.trim().length() == 0) {
            checkResult = new CheckResult(errorMessage, false);
        } else {
            UserItem userItem = JSONParserUtils.instance().getUserData(result);
            if (userItem == null) {
                checkResult = new CheckResult(errorMessage, false);
            } else {
                checkResult = new CheckResult(successMessage, true);
            }
        }
        return checkResult;
    }

    /**
     * Also run by the observer when the email changes, so it rereads the name and email from
     * UserDataManager each time.
     */
    private void bindData() {
        UserDataManager user = user();
        setTextTo(accountName, user.getName());
        setTextTo(emailTextView, user.getEmail());
    }

    /**
     * An empty value is replaced with the unset placeholder string, so the field never appears
     * blank.
     */
    private void setTextTo(TextView text, String data) {
        String unsetValue = getApplicationContext().getResources().getString(R.string.unset_text_value);
        if (ValidUtils.isEmptyString(data)) {
            text.setText(unsetValue);
        } else {
            text.setText(data);
        }
    }

    @Override
    protected String getActivityName() {
        // Name this activity reports to CommonView.
        return "settings";
    }

}
