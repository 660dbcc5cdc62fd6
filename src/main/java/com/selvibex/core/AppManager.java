/*
 * Keeps the app-wide state that screens share in one lazily created singleton. init binds the
 * default SharedPreferences, which hold the user data, the chosen server host and the brand
 * settings under the keys below. It also registers a change listener that passes changes of the
 * email or login-state keys to every subscribed Observer, working on a snapshot of the list.
 * callRecurring sends the server's reply through saveSettings, and setSettingsServerUrl clears
 * brandInitialized so that the settings are fetched again. The navigation delegate, tabs, tag and
 * radio accessor live only in memory.
 */
package com.selvibex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.city.entities.CategoryTab;
import com.selvibex.core.utils.AppHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state of the app: the user (kept in the app's SharedPreferences), the brand
 * server and its settings, the navigation delegate, the category tabs and the running radio.
 * init must run before user() and the server and settings calls; the first screen does it.
 */
public class AppManager {

	/**
	 * Told about changes of the user's stored email and Twitter login state, on the UI thread.
	 */
	public interface Observer {
		void onUserEmailChanged();

		void onTwitterAuthenticationChanged();
	}

	private static final String ROOT_NAME = "com.selvibex.kfan";
	/**
	 * Preference key for the chosen host, in the same default preferences as the user data;
	 * getHostUrl falls back to DEFAULT_SERVER_HOST while this key is absent.
	 */
	private static final String SERVER_HOST = ROOT_NAME + ".server.host";
	/**
	 * Brand settings are kept under this prefix followed by the setting's key.
	 */
	private static final String SETTINGS_ROOT = ROOT_NAME + ".settings.";

	/**
	 * The brand server used until another one is chosen in SettingsIFanView ("rr").
	 */
	private static final String DEFAULT_SERVER_HOST = "rails.host.example";

	private static final String PLATFORM_TYPE = "Android";

	private static AppManager instance;

	/**
	 * Started activities minus paused ones, counted by CommonView.
	 */
	private static int activitiesStackCount = 0;

	/**
	 * Set by the radio service while it runs.
	 */
	private static RadioAccessor radioServiceAccessor;

	/**
	 * Needed by getBrandAppVersion and unset until init runs, so that call must come after init.
	 */
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Built in init over the same preferences, so user() returns null until init has run.
	 */
	private UserDataManager userDataManager;

	/**
	 * Held only in memory, so it is false at the start of every process even though settings saved
	 * earlier are still in the preferences.
	 */
	private boolean brandInitialized = false;
	/**
	 * Held as a class-name string rather than an instance, so that each screen can create its own
	 * delegate from it.
	 */
	private String navigationDelegate = NavigationDelegate.class.getCanonicalName();
	private List<CategoryTab> categoryTabs;
	private String lastUsedTag;

	/**
	 * Every access goes through the synchronized subscribe, unSubscribe and getObservers, which
	 * share this object's lock.
	 */
	private List<Observer> observers = new ArrayList<Observer>();

	/**
	 * Kept in a field because SharedPreferences holds its listeners only weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Any other key, including the prefixed brand settings that saveSettings writes,
			// notifies no observer.
			if (UserDataManager.EMAIL.equals(key)) {
				for (Observer observer : getObservers()) {
					observer.onUserEmailChanged();
				}
			} else if (UserDataManager.TWITTER_LOGIN_STATE.equals(key)) {
				for (Observer observer : getObservers()) {
					observer.onTwitterAuthenticationChanged();
				}
			}
		}
	};

	private AppManager() {
	}

	/**
	 * Created on first call and reused afterwards, so it is never null.
	 */
	public static AppManager instance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Binds the manager to the app's default SharedPreferences and starts watching them for the
	 * observers.
	 */
	public void init(Context context) {
		this.context = context;
		// The user data, the host key and the brand settings all live in this one file, so the
		// single listener sees changes to all of them.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		userDataManager = new UserDataManager(preferences);
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	public UserDataManager user() {
		return userDataManager;
	}

	/**
	 * True once the brand settings were received in this run of the app.
	 */
	public boolean isBrandInitialized() {
		return brandInitialized;
	}

	public void setBrandInitialized(boolean brandInitialized) {
		this.brandInitialized = brandInitialized;
	}

	/**
	 * Stores the brand settings in one commit; a key already stored takes the new value.
	 */
	public void saveSettings(Map<String, String> settings) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			// Each key is stored with SETTINGS_ROOT in front; for example, key "color" is stored
			// as SETTINGS_ROOT + "color", and getSetting adds the same prefix when it reads.
			editor.putString(SETTINGS_ROOT + setting.getKey(), setting.getValue());
		}
		// commit writes synchronously and blocks the calling thread until the file is written; an
		// empty map still commits, but changes nothing.
		editor.commit();
	}

	/**
	 * A brand setting saved by saveSettings, or null when the brand has not sent it.
	 */
	public String getSetting(String key) {
		return preferences.getString(SETTINGS_ROOT + key, null);
	}

	/**
	 * Class name of the NavigationDelegate the screens create; the core's own by default.
	 */
	public String getNavigationDelegate() {
		return navigationDelegate;
	}

	public void setNavigationDelegate(String navigationDelegate) {
		this.navigationDelegate = navigationDelegate;
	}

	/**
	 * Null until the tabs were loaded.
	 */
	public List<CategoryTab> getCategoryTabs() {
		return categoryTabs;
	}

	public void setCategoryTabs(List<CategoryTab> categoryTabs) {
		this.categoryTabs = categoryTabs;
	}

	/**
	 * The twitter search tag shown last, or the brand's default feed set by its first screen.
	 */
	public String getLastUsedTag() {
		return lastUsedTag;
	}

	public void setLastUsedTag(String lastUsedTag) {
		this.lastUsedTag = lastUsedTag;
	}

	public static void incActivitiesStackCount() {
		activitiesStackCount++;
	}

	public static void decActivitiesStackCount() {
		activitiesStackCount--;
	}

	/**
	 * The running radio service's accessor, or null while the service is not running.
	 */
	public static RadioAccessor getRadioServiceAccessor() {
		return radioServiceAccessor;
	}

	/**
	 * Called by the radio service when it starts (with its accessor) and stops (with null).
	 */
	public static void setRadioServiceAccessor(RadioAccessor radioAccessor) {
		radioServiceAccessor = radioAccessor;
	}

	/**
	 * Asks the brand server for the recurring data of the signed-in user and keeps the brand
	 * settings that come with it. Does nothing for a user who is not signed in.
	 */
	public void callRecurring() {
		UserDataManager user = user();
		// A user who is not signed in sends no request, so the stored settings stay as they are.
		if (user.isAuthenticated()) {
			AsyncCallback<String> callback = new AsyncCallback<String>() {

				@Override
				public void onResult(String result) {
					// Runs when the reply arrives; saving here does not set brandInitialized, so
					// that flag is left to its caller.
					saveSettings(JSONParserUtils.instance().getSettings(result));
				}
			};
			AppHttpUtils.getRecurring(callback, user.getUserCredentials(), AppConfig.instance().getBrandName(),
					null, null, null, null, null);
		}
	}

	public synchronized void subscribe(Observer observer) {
		// A second subscribe of the same observer is ignored, so each change reaches it once and a
		// single unSubscribe removes it.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized void unSubscribe(Observer observer) {
		observers.remove(observer);
	}

	/**
	 * A copy, so an observer may unsubscribe while being notified.
	 */
	private synchronized List<Observer> getObservers() {
		return new ArrayList<Observer>(observers);
	}

	public String getPlatformType() {
		return PLATFORM_TYPE;
	}

	/**
	 * The app's version name from its manifest, or "" if it can't be read.
	 */
	public String getBrandAppVersion() {
		try {
			// Flag 0 asks for the basic package info only; versionName is taken as the manifest
			// gives it.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Base url of the brand server, for example "http://rails.host.example".
	 */
	public String getHostUrl() {
		// The stored value is a bare host name and the scheme is always added here, so a host
		// passed to setSettingsServerUrl must not include one.
		return "http://" + preferences.getString(SERVER_HOST, DEFAULT_SERVER_HOST);
	}

	/**
	 * Switches to another brand server host (such as "rails2.host.example"); it is kept across
	 * runs. The brand settings are asked for again from the new server by the next main screen.
	 */
	public void setSettingsServerUrl(String host) {
		// The host is written to the default preferences, so it outlives the process, while the
		// flag below is memory only.
		preferences.edit().putString(SERVER_HOST, host).commit();
		// Clearing the flag is what makes the next main screen ask the new server for its
		// settings; settings saved from the old server stay stored until they are overwritten.
		brandInitialized = false;
	}
}
