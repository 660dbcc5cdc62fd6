/*
 * Tweet view with shouldUseRadio() returning false.
 */
package com.selvibex.core.city.views;

import com.selvibex.core.views.TweetView;

public class CityTweetView extends TweetView {

	@Override
	protected boolean shouldUseRadio() {
		return false;
	}

}
