/*
 * Twitter feed that returns false for shouldUseRadio() and shouldHaveAds(), and opens a selected
 * tweet in CityTweetView.
 */
package com.selvibex.core.city.views;

import android.content.Intent;

import com.selvibex.core.views.TwitterView;

import twitter4j.Tweet;

public class CityTwitterView extends TwitterView {

	@Override
	protected boolean shouldUseRadio() {
		return false;
	}

	@Override
	protected boolean shouldHaveAds() {
		return false;
	}

	@Override
	protected void goToSingleTweet(final Tweet item)
	{
		final Intent i = new Intent(getApplicationContext(), CityTweetView.class);
		// The tweet travels under its class's canonical name as the extra key, and the activity
		// starts with request code 2.
		i.putExtra(Tweet.class.getCanonicalName(), item);
		startActivityForResult(i, 2);
	}

}
