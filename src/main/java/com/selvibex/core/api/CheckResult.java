/*
 * Holds a pair of message and flag that a form check returns; both values are set only in the
 * constructor and cannot change afterwards.
 */
package com.selvibex.core.api;

/**
 * Outcome of a form check: success, or the message telling the user what is wrong.
 */
public class CheckResult {

	private String message;
	private boolean success;

	/**
	 * The message may be null on success.
	 */
	public CheckResult(String message, boolean success) {
		this.message = message;
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}
}
