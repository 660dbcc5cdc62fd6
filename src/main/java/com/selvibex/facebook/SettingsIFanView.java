/*
 * Builds a hidden settings screen that shows the brand name and app version alongside the current
 * host URL, and lets the user switch the settings server by typing a key. On init the views are
 * bound, listeners are attached, the labels are filled from AppManager and AppConfig, and the key
 * table is loaded. Tapping the logo swaps the server-key container with the close button.
 * Submitting a known key stores the mapped value through AppManager, clears the user's data and
 * closes the screen. The logout button resets the Facebook session, user data, poll votes, blocked
 * users and the HostModel.
 */
package com.selvibex.facebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.HostModel;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.utils.FileUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsIFanView extends CommonView {

	private Button cancelButton;
	private Button closeButton;
	private ImageButton ifanLogoButton;
	private Button logoutButton;
	
	private Button submitButton;

	private TextView databaseHostTextView;
	private TextView ifanAppVersionTextView;
	private EditText settingUrlEdittext;
	
	private ViewGroup serverUrlContainer;

	/**
	 * Maps a typed key to a server value. Insertion order is kept, but the only use is lookup by
	 * key.
	 */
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
		// The table is filled after listeners are attached. This is harmless because lookups
		// happen only on a later submit click.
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
				// The argument order to switchViewsVisibility is reversed between the two
				// branches, depending on whether the container is currently visible. Repeated taps
				// therefore alternate the two views.
				if (serverUrlContainer.getVisibility() == View.VISIBLE) {
					ViewUtils.switchViewsVisibility(closeButton,
							serverUrlContainer);
				} else {
					ViewUtils.switchViewsVisibility(serverUrlContainer,
							closeButton);
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String key = settingUrlEdittext.getText().toString();
					// The lookup is an exact, case-sensitive match on the raw text. A trailing
					// space or "Dev" instead of "dev" yields null and takes the error-dialog
					// branch.
					String newServerUrl = getKfanServerUrl(key);
					if (newServerUrl != null) {
						AppManager.instance().setSettingsServerUrl(newServerUrl);
						ViewUtils.showShortToast(SettingsIFanView.this, R.string.successful_changed_setting_url);
						// Changing the server invalidates the local session. The sign-out toast is
						// shown only if a local login existed, but user data is cleared in either
						// case before the screen finishes.
						UserDataManager user = AppManager.instance().user();
						if (user.isLoggedInLocally()) {
							ViewUtils.showShortToast(SettingsIFanView.this, R.string.sign_out);
						}
						user.clearData();
						finish();
					} else {
						ViewUtils.showErrorDialog(SettingsIFanView.this, R.string.incorrect_setting_url);
					}
				} catch (Exception e) {
					// Any failure is only recorded through registerErrorEvent. The user sees no
					// dialog, and the screen stays open.
					registerErrorEvent(e != null ? e.getMessage() : "Error while submitting new settings url");
				}
			}
		});

		// Pressing Enter in the key field routes through the submit button's own listener, so both
		// paths share the same validation and side effects.
		settingUrlEdittext.setOnKeyListener(ViewUtils
				.getOnEnterKeyListener(new Runnable() {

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
					// Facebook login state is read before clearData runs, so the Facebook button
					// click is decided on the state as it was before the reset.
					if (app.user().isLoggedInFacebook()) {
						FacebookUtils.getLogInOutButton(SettingsIFanView.this).performClick();
					}
					// clear existing registered data
					app.user().clearData();
					FileUtils.resetPollVotes(getApplicationContext());
					// The blocked-user list and host data are cleared after user data. This screen
					// does not finish afterwards, so the user stays here once logged out.
					BlockedUserKeeper.instance().removeAllBlockedUsers();
					HostModel.instance().clear();
					
				} catch (Exception e) {
					ViewUtils.showShortToast(SettingsIFanView.this, e.getMessage());
					registerErrorEvent(e != null ? e.getMessage() : "Error while doing logout");
				}
			}
		});
	}

	/**
	 * Each full host maps to itself, and each short alias maps to one of those hosts. For example,
	 * typing "beta" or the second full host both resolve to the same value.
	 */
	private void fillServerUrls() {
		serverMap.put("rails.backend.example", "rails.backend.example");
		serverMap.put("rails2.backend.example", "rails2.backend.example");
		serverMap.put("railsdev.backend.example", "railsdev.backend.example");
		serverMap.put("railsdemo.backend.example", "railsdemo.backend.example");
		serverMap.put("rr", "rails.backend.example");
		serverMap.put("beta", "rails2.backend.example");
		serverMap.put("dev", "railsdev.backend.example");
		serverMap.put("demo", "railsdemo.backend.example");
	}

	/**
	 * Returns null for any key not in the table, including an empty string.
	 */
	private String getKfanServerUrl(String key) {
		return serverMap.get(key);
	}

	private void bindData() {
		ifanAppVersionTextView.setText(getFullBrandAppVersion());

		String hostUrl = AppManager.instance().getHostUrl();
		databaseHostTextView.setText(hostUrl);
	}

	private String getFullBrandAppVersion() {
		// Joins the brand name and app version with two spaces between them.
		return String.format("%s  %s", AppConfig.instance().getBrandName(),
				AppManager.instance().getBrandAppVersion());
	}

	/**
	 * A new listener is created on each call, and both the cancel and close buttons use one that
	 * simply finishes the activity.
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
		return "settings ifan";
	}
}
