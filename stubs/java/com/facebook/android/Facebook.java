/*
 * Plain stand-in for com.facebook.android.Facebook of the Facebook Android SDK, which no registry
 * serves with these members (a no-argument constructor). It signs in against the graph host
 * (https://graph.facebook.com/oauth/access_token, answered with
 * {"access_token": "...", "expires_in": seconds}) and reads the graph with plain HTTP GETs.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public static final String GRAPH_BASE_URL = "https://graph.facebook.com/";

	private String accessToken = null;
	/**
	 * Milliseconds since the epoch; 0 means the token does not expire.
	 */
	private long accessExpires = 0;

	public Facebook() {
	}

	/**
	 * Signs in with the given permissions off the UI thread; the listener is answered on the main
	 * thread, with the token and its lifetime in the values.
	 */
	public void authorize(Activity activity, final String[] permissions, final DialogListener listener) {
		// The activity is never used and no login dialog or Facebook app is shown; the token comes
		// from one GET, whereas the SDK's authorize opens a sign-in dialog.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder scope = new StringBuilder();
					for (String permission : permissions) {
						scope.append(scope.length() > 0 ? "," : "").append(permission);
					}
					JSONObject json = new JSONObject(read(GRAPH_BASE_URL + "oauth/access_token?scope="
							+ URLEncoder.encode(scope.toString(), "UTF-8")));
					final Bundle values = new Bundle();
					values.putString("access_token", json.getString("access_token"));
					values.putLong("expires_in", json.optLong("expires_in"));
					handler.post(new Runnable() {
						@Override
						public void run() {
							setAccessToken(values.getString("access_token"));
							long expiresIn = values.getLong("expires_in");
							setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
							listener.onComplete(values);
						}
					});
				} catch (final IOException e) {
					postError(handler, listener, e.getMessage());
				} catch (final JSONException e) {
					postError(handler, listener, e.getMessage());
				}
			}
		}).start();
	}

	private static void postError(Handler handler, final DialogListener listener, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new DialogError(message));
			}
		});
	}

	/**
	 * GETs https://graph.facebook.com/<graphPath>, with the access token when there is one, and
	 * returns the response body.
	 */
	public String request(String graphPath) throws IOException {
		String url = GRAPH_BASE_URL + (graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
		if (accessToken != null) {
			url += "?access_token=" + URLEncoder.encode(accessToken, "UTF-8");
		}
		return read(url);
	}

	/**
	 * Forgets the session.
	 */
	public void logout(Context context) {
		// Only the fields are cleared and the context is ignored, whereas the SDK's logout also
		// asks the server to expire the session.
		accessToken = null;
		accessExpires = 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * The graph answers errors with a status of 400 or more and a JSON body, which is returned
	 * like any other.
	 */
	private static String read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder body = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				body.append(line);
			}
			reader.close();
			return body.toString();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Answers authorize.
	 */
	public static interface DialogListener {
		/**
		 * Only onComplete and onError exist here; the SDK's listener also has onFacebookError and
		 * onCancel, so a cancelled sign-in is never reported.
		 */
		void onComplete(Bundle values);

		void onError(DialogError e);
	}
}
