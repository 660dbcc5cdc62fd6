/*
 * Gives subclasses one parsed JSONArray root per initRoot call, plus a helper for UTC date
 * formats; a subclass calls initRoot before reading getRoot.
 */
package com.selvibex.core.api;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the parsers that read a server response whose top level is a JSON array.
 */
public class JSONParser {

	private static final String TAG = "JSONParser";

	private JSONArray root;

	protected JSONParser() {
	}

	/**
	 * Parses the response as the new root. On bad JSON the failure is only logged and the root
	 * becomes null, so a later getRoot() call fails in the caller.
	 */
	protected void initRoot(String jsonData) {
		try {
			// Each call replaces the previous root, so one parser object holds only the latest
			// response.
			root = new JSONArray(jsonData);
		} catch (JSONException je) {
			Log.e(TAG, String.format("creating root: %s", je.toString()));
			root = null;
		}
	}

	protected JSONArray getRoot() {
		return root;
	}

	/**
	 * A format for the server's timestamps, which are in UTC, such as 2012-04-02T09:00:00Z.
	 */
	protected static SimpleDateFormat utcDateFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Without this the format would use the device's time zone and shift every parsed time by
		// the local offset.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
