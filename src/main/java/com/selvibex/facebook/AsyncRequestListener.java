/*
 * Turns the text of a Graph request response into a JSONObject and hands it to the subclass's
 * onComplete(JSONObject), the only success method a subclass must supply.
 */
package com.selvibex.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Graph request listener that hands the response on as a JSONObject. It runs on the request's
 * background thread; a response that is not a JSON object, or a failed request, is only logged.
 */
public abstract class AsyncRequestListener implements AsyncFacebookRunner.RequestListener {

	private static final String TAG = "AsyncRequestListener";

	@Override
	public void onComplete(String response) {
		try {
			// The JSONObject constructor throws JSONException for text that is not a JSON object,
			// such as a top level array; onComplete(JSONObject) is then never called.
			onComplete(new JSONObject(response));
		} catch (JSONException e) {
			Log.e(TAG, "error occurs while parsing graph response");
		}
	}

	public abstract void onComplete(JSONObject obj);

	@Override
	public void onIOException(IOException e) {
		// Only the message is logged; nothing reaches the subclass.
		Log.e(TAG, "error occurs while requesting graph: " + e.getMessage());
	}
}
