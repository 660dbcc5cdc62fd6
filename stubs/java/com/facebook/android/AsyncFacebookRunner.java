/*
 * Plain stand-in for com.facebook.android.AsyncFacebookRunner of the Facebook Android SDK, which
 * no registry serves with these members: runs Facebook.request on a background thread.
 */
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {

	private Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * The listener is called on the background thread.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Every IOException reaches onIOException; the SDK gives file-not-found and
					// bad-URL errors their own callbacks.
					listener.onComplete(fb.request(graphPath));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}).start();
	}

	public static interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);
	}
}
