/*
 * Plain stand-in for com.flurry.android.FlurryAgent (Flurry analytics), which no registry serves
 * with these members (onStartSession(Context, String)). It reports nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}
}
