package com.selvibex.core.api;

import java.util.List;

/**
 * Receives the outcome of an asynchronous request. Every method has an empty body, so a caller
 * overrides only the ones it needs. HttpUtils delivers through onResult(String) and onError on
 * the thread that created it.
 */
public abstract class AsyncCallback<T> {

	/**
	 * Called when there is nothing to pass back.
	 */
	public void onResult() {
	}

	/**
	 * Called with the raw response body.
	 */
	public void onResult(String result) {
	}

	/**
	 * Called with items already parsed from a response.
	 */
	public void onResult(List<T> result) {
	}

	/**
	 * Called when the request failed; throwable may be null.
	 */
	public void onError(String message, Throwable throwable) {
	}
}
