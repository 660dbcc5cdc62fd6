/*
 * Looks up, per app type, a fixed list of field names that need a signed-in user; the table is
 * filled once in the constructor and only read afterwards.
 */
package com.selvibex.core;

import com.selvibex.core.api.AppConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells which parts of an app type may be used only by a signed-in user.
 */
public class AuthModel {

	/**
	 * Deals and polls, which the brand server gives only for the user's credentials.
	 */
	public static final String HOST = "host";

	/**
	 * Facebook friends, matched by the brand server against the signed-in user.
	 */
	public static final String FRIENDS = "friends";

	private static AuthModel instance;

	/**
	 * App type to the fields that need a signed-in user.
	 */
	private Map<String, List<String>> requiredFields = new HashMap<String, List<String>>();

	private AuthModel() {
		// Arrays.asList gives a fixed-size list, so no field can be added to this entry later.
		requiredFields.put(AppConfig.APP_TYPE_CITY, Arrays.asList(HOST, FRIENDS));
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static AuthModel instance() {
		if (instance == null) {
			instance = new AuthModel();
		}
		return instance;
	}

	/**
	 * False for an unknown app type or field.
	 */
	public boolean isAuthenticationRequired(String appType, String field) {
		List<String> fields = requiredFields.get(appType);
		return fields != null && fields.contains(field);
	}
}
