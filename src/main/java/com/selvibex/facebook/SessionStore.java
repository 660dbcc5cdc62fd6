/*
 * Saves, restores and clears a Facebook session's token and expiry. Both are kept under two keys
 * of one private preferences file. restore writes the stored values into the given session before
 * asking it whether it is valid.
 */
package com.selvibex.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in SharedPreferences between runs.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "access_expires";

	public static boolean save(Facebook session, Context context) {
		// commit writes synchronously and returns whether the write succeeded, which save passes
		// on.
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
				.putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires())
				.commit();
	}

	/**
	 * Returns whether the restored session is valid.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// A missing token reads as null and a missing expiry as 0, as after clear.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		// Clears the whole file, both keys at once.
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
