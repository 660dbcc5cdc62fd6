/*
 * Plain stand-in for com.parse.PushService (Parse push), which no registry serves with these
 * members (subscribe(Context, String, Class)). Subscriptions are kept in memory only; no push
 * ever arrives.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushService {

	/**
	 * Channel name to the activity a push on it opens.
	 */
	private static final Map<String, Class<? extends Activity>> subscriptions = new HashMap<String, Class<? extends Activity>>();
	private static Class<? extends Activity> defaultPushCallback;

	public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		subscriptions.put(channel, cls);
	}

	public static synchronized Set<String> getSubscriptions(Context context) {
		return new HashSet<String>(subscriptions.keySet());
	}

	public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}
}
