/*
 * Base for user actions. The activity given to the constructor is kept for the subclass through
 * getActivity(), and a caller starts the action by calling perform().
 */
package com.selvibex.core.utils;

import android.app.Activity;

/**
 * A user action bound to the activity it runs in, usually a dialog. perform() starts it.
 */
public abstract class AbstractOperation {

	private Activity activity;

	/**
	 * The activity is set before a subclass's field initializers run, so they may use
	 * getActivity().
	 */
	public AbstractOperation(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public abstract void perform();
}
