/*
 * Plain stand-in for com.parse.Parse (Parse push), which no registry serves with the members the
 * app calls. It connects to nothing.
 */
package com.parse;

import android.content.Context;

public class Parse {

	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
