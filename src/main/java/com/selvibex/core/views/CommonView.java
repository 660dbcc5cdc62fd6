/*
 * Abstract base for the app's activities: onCreate hides the title bar, inflates the subclass
 * layout and calls init(). On first use, init() sets up process-wide services; every time, it then
 * starts an analytics session, sets the content view and loads a navigation delegate by class
 * name. Subclasses supply the layout id and activity name and override init(), calling
 * super.init() before looking up views. Menu callbacks are forwarded to the delegate. Screens that
 * return true from shouldUseRadio get a play/stop button whose image follows the radio service
 * state, and onStart and onStop keep a shared count of started activities.
 */
package com.selvibex.core.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.selvibex.core.AppManager;
import com.selvibex.core.AuthModel;
import com.selvibex.core.HostModel;
import com.selvibex.core.NavigationDelegate;
import com.selvibex.core.R;
import com.selvibex.core.RadioAccessor;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.deals.HostDataAccessor;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.HttpUtils;
import com.selvibex.core.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class CommonView extends Activity {

	/**
	 * Static, so it is created once by the first init() and shared by every later activity in the
	 * process.
	 */
	private static HttpUtils httpUtils;

	private NavigationDelegate navigDelegate;

	protected ViewGroup rootLayout;

	protected ProgressDialog radioProgress;
	protected ImageButton radioButton;

	protected abstract int getLayoutId();

	/**
	 * Date patterns for subclasses; NewsStorySynopsisView formats its rows with the one that
	 * includes the year.
	 */
	protected final String SHORT_DATE_FORMAT = "MMM d hh:mm a";
	protected final String FRIENDS_DATE_FORMAT = "hh:mm a MMM d";
	protected final String SHORT_DATE_FORMAT_WITH_YEAR = "MMM d hh:mm a, yyyy";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, which init() does later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.rootLayout = (ViewGroup) ViewUtils.loadLayout(this, this.getLayoutId());
		this.init();
	}

	
	protected boolean shouldUseRadio() {
		return false;
	}
	
	protected void init() {
		// The AppConfig context doubles as a once-per-process flag: it is null only until this
		// block sets it, so later activities skip the setup.
		if (AppConfig.instance().getContext() == null) {
			AppManager.instance().init(getApplicationContext());
			httpUtils = new HttpUtils();
			AppHttpUtils.setHttp(httpUtils);
			AppConfig.instance().setContext(getApplicationContext());
			
			// init blocked/stubbed fans service
			BlockedUserKeeper.init(getApplicationContext());
			
			// init deals accessor
			HostDataAccessor.init(getApplicationContext());			
			HostModel.instance().init();
		}

		// Started for every activity and ended in onDestroy.
		FlurryAgent.onStartSession(this, AppConfig.instance().getFlurryKey());
		// Set before initViews and the subclass view lookups, since findViewById returns null
		// until the content view is in place.
		setContentView(rootLayout);
		this.initViews();
		this.initNavigationDelegate();
		this.registerCustomEvent(getActivityName());
	}

	protected void initNavigationDelegate() {
		this.navigDelegate = getNavigationDelegate();
	}

	private NavigationDelegate getNavigationDelegate() {
		NavigationDelegate delegate;
		String className = AppManager.instance().getNavigationDelegate();
		try {
			// AppManager names the class, which is built with its no-argument constructor. Any
			// failure, such as an unknown name or a wrong type, leaves the delegate null.
			delegate = (NavigationDelegate) Class.forName(className).newInstance();
		} catch (Exception e){
			delegate = null;
		}
		return delegate;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the increment in onStart, so the count tracks activities that are started
		// and not yet stopped.
		AppManager.decActivitiesStackCount();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppManager.incActivitiesStackCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}

	private void initViews() {
		// Created for every activity, even one without radio, so subclasses may use it.
		radioProgress = ViewUtils.getProgressDialog(this, R.string.radio_starting_message, true);
		if (this.shouldUseRadio()) {
			this.initRadioButton();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Run again on resume so the button image matches a state that another screen may have
		// changed.
		if (this.shouldUseRadio()) {
			this.initRadioButton();
		}
	}

	private void initRadioButton() {
		radioButton = (ImageButton) this.findViewById(R.id.app_radio_button);
		// A layout for a radio screen must hold this button; failing here makes a missing id plain
		// at once.
		if (radioButton == null) {
			throw new RuntimeException("Radio button must be on appropriate xml layout, which used radio");
		}
		radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonView.this.toggleRadio();
			}
		});
		initRadioButtonImage();
	}

	private void toggleRadio() {
		// The accessor's work runs off the UI thread. From onPreExecute until onPostExecute the
		// button is disabled and shows a disabled image, so a second tap cannot start a second
		// change. Example: while playing, a tap pauses and ends with the play image.
		try {
			final RadioAccessor radioAccessor = AppManager.getRadioServiceAccessor();
			if (radioAccessor != null) {
				if (radioAccessor.isInState(RadioAccessor.PLAYING)) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPostExecute(Void result) {
							radioButton.setEnabled(true);
							radioButton.setBackgroundResource(R.drawable.btn_radio_play);
							registerCustomEvent("Radio was stopped event");
						}

						@Override
						protected void onPreExecute() {
							radioButton.setEnabled(false);
							radioButton.setBackgroundResource(R.drawable.btn_radio_stop_disabled);
						}

						@Override
						protected Void doInBackground(Void... params) {
							radioAccessor.pause();
							return null;
						}
					}.execute();
				} else {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPostExecute(Void result) {
							radioButton.setEnabled(true);
							registerCustomEvent("Radio was started to playing");
							radioButton.setBackgroundResource(R.drawable.btn_radio_stop);
						}

						@Override
						protected void onPreExecute() {
							radioButton.setEnabled(false);
							radioButton.setBackgroundResource(R.drawable.btn_radio_play_disabled);
						}

						@Override
						protected Void doInBackground(Void... params) {
							radioAccessor.play("url");
							return null;
						}
					}.execute();
				}
			}
		} catch (Exception e) {
			// Only exceptions thrown on this thread land here, and registerErrorEvent drops a null
			// message.
			this.registerErrorEvent(e != null ? e.getMessage() : "Error with radio playing");
		}
	}

	protected void registerCustomEvent(String eventName) {
		if (eventName != null) {
			FlurryAgent.onEvent(eventName);
		}
	}

	protected void registerCustomGroupEvent(String eventName, String paramName, String paramValue) {
		try {
			// Any failure, including one from the analytics call, is ignored so that tracking
			// never interrupts the screen.
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put(paramName, paramValue);
			FlurryAgent.onEvent(eventName, parameters);
		} catch (Exception e) {
			// do nothing
		}
	}

	protected void registerErrorEvent(String messageError) {
		// Skips null, the text "null" in any case, and blank messages. Example: an exception with
		// no message passes null, and nothing is sent.
		if (messageError != null && !"null".equalsIgnoreCase(messageError) && messageError.trim().length() != 0) {
			FlurryAgent.onError("Caught application error", messageError, this.getClass().getName());
		}
	}

	protected boolean shouldHaveAds() {
		return true;
	}

	protected abstract String getActivityName();

	protected void showLoadErrorMessage() {
		ViewUtils.showShortToast(this, R.string.open_screen_error);
	}

	/**
	 * Returns true if the accessed field may be used without authentication, false if it
	 * requires authentication and the user is not authenticated.
	 */
	private boolean passedAuthorizationChecking(String accessedField) {
		boolean result = true;
		String appType = AppConfig.instance().getAppType();
		// The app type from AppConfig selects which fields AuthModel treats as protected.
		if (AuthModel.instance().isAuthenticationRequired(appType, accessedField)) {
			if (this.isNotUserAuthenticated()) {
				result = false;
			}
		}
		return result;
	}

	private boolean isNotUserAuthenticated() {
		return !AppManager.instance().user().isAuthenticated();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Forwarded to the delegate loaded in init(), as are the other two menu callbacks.
		return navigDelegate.onCreateOptionsMenu(menu, this);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return navigDelegate.onPrepareOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return navigDelegate.onMenuItemSelected(featureId, item);
	}

	private void initRadioButtonImage() {
		try {
			RadioAccessor radioAccessor = AppManager.getRadioServiceAccessor();
			// A null accessor shows the play image, the same as a stopped radio.
			if (radioAccessor != null && radioAccessor.isInState(RadioAccessor.PLAYING)) {
				radioButton.setBackgroundResource(R.drawable.btn_radio_stop);
			} else {
				radioButton.setBackgroundResource(R.drawable.btn_radio_play);
			}
		} catch (Exception e) {
			this.registerErrorEvent(e != null ? e.getMessage() : "Error with radio");
		}
	}
}
