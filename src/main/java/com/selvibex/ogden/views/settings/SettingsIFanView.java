/*
 * Server settings screen that shows the brand name with the app version and the current host, and
 * lets the user switch servers by typing a key. Tapping the logo toggles between the close button
 * and the hidden server-entry container. Submitting looks the typed text up in serverMap: a match
 * stores that host in AppManager, clears user data and closes the screen, and a miss shows an
 * error dialog. Logout clears user data, poll votes, blocked users and the host model, first
 * triggering the Facebook logout button when the user is logged in to Facebook.
 */
package com.selvibex.ogden.views.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.HostModel;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.utils.FileUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;
import com.selvibex.facebook.FacebookUtils;
import com.selvibex.ogden.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsIFanView extends CommonView {

    private TextView ifanAppVersionTextView;
    private TextView databaseHostTextView;
    private EditText settingUrlEdittext;
    private Button   submitButton;
    private Button   cancelButton;
    private Button   closeButton;
    private Button   logoutButton;
    private ImageButton ifanLogoButton;
    /**
     * Hidden server-entry section; the logo button swaps it with the close button.
     */
    private ViewGroup serverUrlContainer;

    // Maps the entered key (a host or a short alias) to the server host
    private Map<String, String> serverMap = new LinkedHashMap<String, String>();

    @Override
    protected int getLayoutId() {
        return R.layout.settings_ifan_layout;
    }

    @Override
    protected void init() {
        super.init();
        initViews();
        initListeners();
        bindData();
        // The map is filled after the listeners are attached, which works because it is only read
        // when submit is clicked.
        fillServerUrls();
    }

    private void initViews() {
        ifanAppVersionTextView = (TextView) findViewById(R.id.settings_brand_version_textview);
        databaseHostTextView = (TextView) findViewById(R.id.settings_databee_host);
        settingUrlEdittext = (EditText) findViewById(R.id.settings_url_edittext);
        cancelButton = (Button) findViewById(R.id.settings_cancel_button);
        closeButton = (Button) findViewById(R.id.settings_close_button);
        submitButton = (Button) findViewById(R.id.settings_submit_button);
        ifanLogoButton = (ImageButton) findViewById(R.id.settings_ifan_logo_btn);
        logoutButton = (Button) findViewById(R.id.settings_logout_button);
        serverUrlContainer = (ViewGroup) findViewById(R.id.settings_server_secret_containter);
    }

    private void initListeners() {
        cancelButton.setOnClickListener(getExitClickListener());
        closeButton.setOnClickListener(getExitClickListener());
        ifanLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whichever of the two views is visible is hidden and the other is shown, so each
                // tap flips the state.
                if (serverUrlContainer.getVisibility() == View.VISIBLE) {
                    ViewUtils.switchViewsVisibility(closeButton, serverUrlContainer);
                } else {
                    ViewUtils.switchViewsVisibility(serverUrlContainer, closeButton);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The key must match a map key exactly: there is no trimming or case folding,
                    // so "dev " with a trailing space is rejected.
                    String key = settingUrlEdittext.getText().toString();
                    String newServerUrl = getKfanServerUrl(key);
                    if (newServerUrl != null) {
                        // The new host is stored before the user data is cleared and the screen is
                        // finished.
                        AppManager.instance().setSettingsServerUrl(newServerUrl);
                        ViewUtils.showShortToast(SettingsIFanView.this, R.string.successful_changed_setting_url);
                        UserDataManager user = AppManager.instance().user();
                        // The sign-out toast appears only for a local login, but user data is
                        // cleared in every case.
                        if (user.isLoggedInLocally()) {
                            ViewUtils.showShortToast(SettingsIFanView.this, R.string.sign_out);
                        }
                        user.clearData();
                        finish();
                    } else {
                        ViewUtils.showErrorDialog(SettingsIFanView.this, R.string.incorrect_setting_url);
                    }
                } catch (Exception e) {
                    // A failure is only recorded through registerErrorEvent; the screen stays
                    // open.
                    registerErrorEvent(e != null ? e.getMessage() : "Error while submitting new settings url");
                }
            }
        });
        // Pressing Enter in the field runs the same path as tapping submit, through performClick.
        settingUrlEdittext.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
            @Override
            public void run() {
                submitButton.performClick();
            }
        }));
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewUtils.showShortToast(SettingsIFanView.this, R.string.logout);
                    AppManager app = AppManager.instance();
                    // Facebook is checked while user data still exists, because clearData below
                    // would reset that state.
                    if (app.user().isLoggedInFacebook()) {
                        FacebookUtils.getLogInOutButton(SettingsIFanView.this).performClick();
                    }
                    // Local state is wiped in this order, and the screen stays open afterwards.
                    app.user().clearData();
                    FileUtils.resetPollVotes(getApplicationContext());
                    BlockedUserKeeper.instance().removeAllBlockedUsers();
                    HostModel.instance().clear();
                } catch (Exception e) {
                    // The exception message is shown to the user and also recorded.
                    ViewUtils.showShortToast(SettingsIFanView.this, e.getMessage());
                    registerErrorEvent(e != null ? e.getMessage() : "Error while doing logout");
                }
            }
        });
    }

    /**
     * Each full host maps to itself, and each short alias maps to one of the same hosts, so typing
     * "beta" gives the same result as typing its full host name. Putting an existing key again
     * replaces its value.
     */
    private void fillServerUrls() {
        serverMap.put("rails.host.example", "rails.host.example");
        serverMap.put("rails2.host.example", "rails2.host.example");
        serverMap.put("railsdev.host.example", "railsdev.host.example");
        serverMap.put("railsdemo.host.example", "railsdemo.host.example");
        serverMap.put("rr", "rails.host.example");
        serverMap.put("beta", "rails2.host.example");
        serverMap.put("dev", "railsdev.host.example");
        serverMap.put("demo", "railsdemo.host.example");
    }

    private String getKfanServerUrl(String key) {
        // Returns null for an unknown key, which the submit handler treats as an invalid entry.
        return serverMap.get(key);
    }

    private void bindData() {
        ifanAppVersionTextView.setText(getFullBrandAppVersion());
        // Shows the host AppManager currently reports; after a successful submit this screen
        // closes rather than refreshing.
        String hostUrl = AppManager.instance().getHostUrl();
        databaseHostTextView.setText(hostUrl);
    }

    private String getFullBrandAppVersion() {
        // Brand name and version are separated by two spaces.
        return String.format("%s  %s", AppConfig.instance().getBrandName(), AppManager.instance().getBrandAppVersion());
    }

    /**
     * Cancel and close each get their own listener from here, and both simply finish the screen.
     */
    private View.OnClickListener getExitClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    protected String getActivityName() {
        // Name this activity reports to CommonView.
        return "settings ifan";
    }
}
