/*
 * Keeps the signed-in user's profile, credentials, login flags and Facebook and Twitter tokens in
 * SharedPreferences. Each getter returns null or false when its key is unset. Each setter commits
 * at once. Turning a login flag off checks all three flags, and when none is left on it wipes the
 * stored user data. isAuthenticated looks only at the stored credentials and ignores the three
 * flags.
 */
package com.selvibex.core;

import android.content.SharedPreferences;

import com.selvibex.core.entities.UserItem;

public class UserDataManager {

	/**
	 * Each read and write uses this store, and each setter commits its own editor, so every call
	 * is saved synchronously by itself.
	 */
	private SharedPreferences preferences;
	
	//AUTH
	private static final String LOCAL_LOGIN_STATE = "com.selvibex.kfanuserdata.local.loginstate";
	public static final String TWITTER_LOGIN_STATE = "com.selvibex.kfanuserdata.twitter.loginstate";
	public static final String FACEBOOK_LOGIN_STATE = "com.selvibex.kfanuserdata.facebook.loginstate";
	/**
	 * USER_ROOT has no dot after ROOT_NAME, so keys read "com.selvibex.kfanuserdata.name". That
	 * matches the prefix of the login-state keys.
	 */
	private static final String ROOT_NAME = "com.selvibex.kfan";
	private static final String USER_ROOT = ROOT_NAME + "userdata";
	private static final String NAME = USER_ROOT + ".name";
	public static final String EMAIL = USER_ROOT + ".email";
	private static final String PASSWORD = USER_ROOT + ".password";
	private static final String ID = USER_ROOT + ".id";
	private static final String USER_CREDENTIALS = USER_ROOT + ".usercredentials";
	
	private static final String TWITTER_UID = USER_ROOT + ".twitter.uid";
	private static final String TWITTER_OAUTH_TOKEN = USER_ROOT + ".twitter.oauthtoken";
	private static final String TWITTER_OAUTH_SECRET = USER_ROOT + ".twitter.oauthsecret";
	
	private static final String FACEBOOK_FRIENDS = USER_ROOT + ".facebook_friends";
	private static final String FACEBOOK_NAME = USER_ROOT + ".facebook_name";
	private static final String FACEBOOK_UID = USER_ROOT + ".facebook.uid";
	private static final String FACEBOOK_OAUTH_TOKEN = USER_ROOT + ".facebook.oauth_token";

	public UserDataManager(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * Writes only the user's non-null fields, each in its own commit, so a partial UserItem
	 * updates just those keys and leaves the rest as stored. A null user changes nothing, and
	 * password, Facebook name, friends and Twitter keys are never written here.
	 */
	public synchronized void storeUserData(UserItem user) {
		if (user != null) {
			if (user.getName() != null) {
				preferences.edit().putString(NAME, user.getName()).commit();
			}
			if (user.getEmail() != null) {
				preferences.edit().putString(EMAIL, user.getEmail()).commit();
			}
			if (user.getId() != null) {
				preferences.edit().putString(ID, user.getId()).commit();
			}
			if (user.getUserCredentials() != null) {
				preferences.edit().putString(USER_CREDENTIALS, user.getUserCredentials()).commit();
			}
			if (user.getFacebookUid() != null) {
				preferences.edit().putString(FACEBOOK_UID, user.getFacebookUid()).commit();
			}
			
			if (user.getFacebookOauthToken() != null) {
				preferences.edit().putString(FACEBOOK_OAUTH_TOKEN, user.getFacebookOauthToken()).commit();
			}
		}
	}	
	
	
	/**
	 * A null putString acts as a removal, so afterwards the string getters return their null
	 * default. All three login flags become false, and everything is saved in one commit.
	 */
	public void clearData(){
		preferences.edit()
			.putString(EMAIL, null)
			.putString(NAME, null)
			.putString(PASSWORD, null)
			.putString(ID, null)
			.putBoolean(LOCAL_LOGIN_STATE, false)
			.putBoolean(TWITTER_LOGIN_STATE, false)
			.putBoolean(FACEBOOK_LOGIN_STATE, false)
			.putString(FACEBOOK_NAME, null)
			.putString(USER_CREDENTIALS, null)
			.putString(TWITTER_UID, null)
			.putString(TWITTER_OAUTH_TOKEN, null)
			.putString(TWITTER_OAUTH_SECRET, null)
			.putString(FACEBOOK_UID, null)
			.putString(FACEBOOK_OAUTH_TOKEN, null)
			.commit();
	}
	
	//LOGIN	
	public boolean isLoggedInLocally() {
		return preferences.getBoolean(LOCAL_LOGIN_STATE, false);
	}
	
	/**
	 * The flag is committed before the check, so cleanUserCredentialsIfNotLogged sees the new
	 * value. Storing false while Twitter and Facebook are also false wipes the credentials and the
	 * user data.
	 */
	public void setLoggedInLocally(boolean isLoggedIn) {
		preferences.edit().putBoolean(LOCAL_LOGIN_STATE, isLoggedIn).commit();
		cleanUserCredentialsIfNotLogged();
	}
	
	public boolean isLoggedInTwitter() {
		return preferences.getBoolean(TWITTER_LOGIN_STATE, false);
	}
	
	/**
	 * Follows the same commit-then-check order as setLoggedInLocally.
	 */
	public void setLoggedInTwitter(boolean isLoggedIn) {
		preferences.edit().putBoolean(TWITTER_LOGIN_STATE, isLoggedIn).commit();
		cleanUserCredentialsIfNotLogged();
	}
	
	public boolean isLoggedInFacebook() {
		return preferences.getBoolean(FACEBOOK_LOGIN_STATE, false);
	}
	
	/**
	 * Follows the same commit-then-check order as setLoggedInLocally.
	 */
	public void setLoggedInFacebook(boolean isLoggedIn) {
		preferences.edit().putBoolean(FACEBOOK_LOGIN_STATE, isLoggedIn).commit();
		cleanUserCredentialsIfNotLogged();
	}
	
	public String getUserCredentials() {
		return preferences.getString(USER_CREDENTIALS, null);
	}
	
	/**
	 * Stays true after setUserCredentials("x") even with all three flags false, until a
	 * setLoggedIn call runs the cleanup.
	 */
	public boolean isAuthenticated() {
		return getUserCredentials() != null;
	}	
	
	public void setUserCredentials(String userCredentials) {
		preferences.edit().putString(USER_CREDENTIALS, userCredentials).commit();
	}
	
	public String getName() {
		return preferences.getString(NAME, null);
	}
	
	public void setName(String userName) {
		preferences.edit().putString(NAME, userName).commit();
	}
	
	public String getEmail() {
		return preferences.getString(EMAIL, null);
	}
	
	public void setEmail(String userEmail) {
		preferences.edit().putString(EMAIL, userEmail).commit();
	}
	
	public String getPassword() {
		return preferences.getString(PASSWORD, null);
	}
	
	public void setPassword(String userPassword) {
		preferences.edit().putString(PASSWORD, userPassword).commit();
	}

	//FACEBOOK
	public String getFacebookUID() {
		return preferences.getString(FACEBOOK_UID, null);
	}

	public void setFacebookUID(String facebookUID) {
		preferences.edit().putString(FACEBOOK_UID, facebookUID).commit();
	}
	
	public void setFacebookOauthToken(String facebookOauthToken) {
		preferences.edit().putString(FACEBOOK_OAUTH_TOKEN, facebookOauthToken).commit();
	}

	public String getFacebookOauthToken() {
		return preferences.getString(FACEBOOK_OAUTH_TOKEN, null);
	}

	/**
	 * Both Facebook keys change in one commit. cleanFacebookData passes nulls here to remove both.
	 */
	public void setFacebookData(String facebookUID, String facebookOauthToken) {
		preferences.edit().putString(FACEBOOK_UID, facebookUID)
						  .putString(FACEBOOK_OAUTH_TOKEN, facebookOauthToken)
						  .commit();
	}

	public void cleanFacebookData(){
		setFacebookData(null, null);
	}
	
	//TWITTER
	public void setTwitterData(String twitterUID, String twitterOauthToken, String twitterOauthSecret) {
		// All three Twitter keys change in one commit. clearTwitterData passes nulls to remove
		// them together.
		preferences.edit().putString(TWITTER_UID, twitterUID)
						  .putString(TWITTER_OAUTH_TOKEN, twitterOauthToken)
						  .putString(TWITTER_OAUTH_SECRET, twitterOauthSecret)
						  .commit();
	}

	
	/**
	 * True only when all three values are stored. After only setTwitterUID and
	 * setTwitterOauthToken it stays false until the secret is set.
	 */
	public boolean hasTwitterData() {
		return getTwitterUID() != null && getTwitterOauthToken() != null && getTwitterOauthSecret() != null;
	}
	
	public void clearTwitterData() {
		setTwitterData(null, null, null);
	}
	
	public String getTwitterUID() {
		return preferences.getString(TWITTER_UID, null);
	}

	public void setTwitterUID(String twitterUID) {
		preferences.edit().putString(TWITTER_UID, twitterUID).commit();
	}

	public String getTwitterOauthToken() {
		return preferences.getString(TWITTER_OAUTH_TOKEN, null);
	}

	public void setTwitterOauthToken(String twitterOauthToken) {
		preferences.edit().putString(TWITTER_OAUTH_TOKEN, twitterOauthToken).commit();
	}

	public String getTwitterOauthSecret() {
		return preferences.getString(TWITTER_OAUTH_SECRET, null);
	}

	public void setTwitterOauthSecret(String twitterOauthSecret) {
		preferences.edit().putString(TWITTER_OAUTH_SECRET, twitterOauthSecret).commit();
	}
	
	/**
	 * Stores the friends payload as one opaque string, and nothing parses it here.
	 */
	public synchronized void setFacebookFriends(String friendsJsonData) {
		preferences.edit().putString(FACEBOOK_FRIENDS, friendsJsonData).commit();
	}

	public String getFacebookFriends() {
		return preferences.getString(FACEBOOK_FRIENDS, null);
	}
		
	public String getFacebookName() {
		return preferences.getString(FACEBOOK_NAME, null);
	}
	
	public void setFacebookName(String userName) {
		preferences.edit().putString(FACEBOOK_NAME, userName).commit();
	}	
	
	//INTERNAL
	private void cleanUserCredentialsIfNotLogged() {
		// Each setLoggedIn call runs this check. It wipes only when no login is left, so turning
		// Facebook off while Twitter is on keeps everything.
		if (!isLoggedInLocally() && !isLoggedInTwitter() && !isLoggedInFacebook()) {
			setUserCredentials(null);
			clearData();
		}
	}	
}
