/*
 * Gives any thread a Handler on the main looper, so code off the UI thread can post work to it.
 * One shared instance is created on first use.
 */
package com.selvibex.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds one Handler on the main looper, so code on any thread can post UI work.
 */
public class ContextHandler {

	private static ContextHandler instance;

	private Handler handler;

	private ContextHandler() {
		// Bound to the main looper whatever thread creates it, so the first call may come from a
		// worker thread.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static synchronized ContextHandler instance() {
		// The method is synchronized, so two threads racing on the first call still get the same
		// instance.
		if (instance == null) {
			instance = new ContextHandler();
		}
		return instance;
	}

	/**
	 * Runnables posted here run on the UI thread.
	 */
	public Handler get() {
		return handler;
	}
}
