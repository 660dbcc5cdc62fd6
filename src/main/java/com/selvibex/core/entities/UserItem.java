/*
 * Holds the user data parsed from a brand server answer. Setters fill all ten fields. Getters
 * exist only for the id, name, email, userCredentials and the Facebook uid and token. The other
 * OAuth and Facebook session fields are written but never read back here.
 */
package com.selvibex.core.entities;

/**
 * The user as the brand server returns it. UserDataManager stores the fields it keeps; the rest are
 * only carried.
 */
public class UserItem {

	/**
	 * A String, unlike the int ids of the tag entities.
	 */
	private String id;

	private String name;

	private String email;

	/** The single access token sent with later brand server calls */
	private String userCredentials;

	private String oauthToken;

	private String oauthSecret;

	private String facebookSessionSecret;

	private String facebookSessionKey;

	private String facebookOauthToken;

	private String facebookUid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Sent as the user_credentials param by the AppHttpUtils calls.
	 */
	public String getUserCredentials() {
		return userCredentials;
	}

	public void setUserCredentials(String userCredentials) {
		this.userCredentials = userCredentials;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public void setOauthSecret(String oauthSecret) {
		this.oauthSecret = oauthSecret;
	}

	public void setFacebookSessionSecret(String facebookSessionSecret) {
		this.facebookSessionSecret = facebookSessionSecret;
	}

	public void setFacebookSessionKey(String facebookSessionKey) {
		this.facebookSessionKey = facebookSessionKey;
	}

	/**
	 * The Facebook uid and this token are the only Facebook fields that can be read back.
	 */
	public String getFacebookOauthToken() {
		return facebookOauthToken;
	}

	public void setFacebookOauthToken(String facebookOauthToken) {
		this.facebookOauthToken = facebookOauthToken;
	}

	public String getFacebookUid() {
		return facebookUid;
	}

	public void setFacebookUid(String facebookUid) {
		this.facebookUid = facebookUid;
	}
}
