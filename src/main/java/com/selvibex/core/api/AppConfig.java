/*
 * Serves the brand configuration partly from constants and partly through the Context that the
 * first screen sets. getBrandName and assetAsString read through that Context, so they need
 * setContext to have run first; otherwise the null context throws a NullPointerException. The
 * remaining getters return constants and need no context.
 */
package com.selvibex.core.api;

import android.content.Context;
import android.util.Log;

import com.selvibex.core.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Process-wide configuration of the brand: its name, app type, analytics key and the listing
 * server. The context is set once by the first screen (see CommonView.init).
 */
public class AppConfig {

	private static final String TAG = "AppConfig";

	/**
	 * App type of the city guides; AuthModel keys its rules by app type.
	 */
	public static final String APP_TYPE_CITY = "city";

	private static final String FLURRY_KEY = "YOUR_FLURRY_KEY";

	private static final String LISTING_URL = "https://listings.city.example";

	private static final String LISTING_API_KEY = "YOUR_LISTING_API_KEY";

	private static AppConfig instance;

	private Context context;

	private AppConfig() {
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static AppConfig instance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Null until the first screen has set it.
	 */
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The brand's name from the app's resources; it is also the brand key the brand server knows.
	 */
	public String getBrandName() {
		// Read from resources on every call rather than cached, so it always uses the Context most
		// recently set.
		return context.getResources().getString(R.string.brand_name);
	}

	public String getFlurryKey() {
		return FLURRY_KEY;
	}

	public String getAppType() {
		return APP_TYPE_CITY;
	}

	/**
	 * Base URL of the listing server, with no trailing slash.
	 */
	public String getListingUrl() {
		return LISTING_URL;
	}

	public String getListingApiKey() {
		return LISTING_API_KEY;
	}

	/**
	 * Reads an asset as UTF-8 text. Returns null, after logging, when the asset can't be read.
	 */
	public String assetAsString(String name) {
		try {
			InputStream stream = context.getAssets().open(name);
			try {
				// The charset is named explicitly so the text does not depend on the device's
				// default charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				char[] buffer = new char[4096];
				// Reads 4096 chars at a time until read returns -1; for example, a 10000-char
				// asset arrives as 4096, 4096 and 1808 chars, and the fourth read ends the loop.
				int count = reader.read(buffer);
				while (count != -1) {
					sb.append(buffer, 0, count);
					count = reader.read(buffer);
				}
				return sb.toString();
			} finally {
				// Closing in finally also runs after a failed read; closing the underlying stream
				// releases the asset that the reader wraps.
				stream.close();
			}
		} catch (IOException e) {
			// A missing asset or a failed read ends here with null, so callers must check for
			// null.
			Log.e(TAG, String.format("can't read asset %s: %s", name, e.toString()));
			return null;
		}
	}
}
