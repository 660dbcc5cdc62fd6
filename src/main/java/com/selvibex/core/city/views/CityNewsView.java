/*
 * City news list with its own layout, no radio and no ads, which opens a tapped topic in
 * CityNewsStoryView.
 */
package com.selvibex.core.city.views;

import android.content.Intent;

import com.selvibex.core.R;
import com.selvibex.core.entities.NewsTopicItem;
import com.selvibex.core.views.NewsView;

public class CityNewsView extends NewsView {

	@Override
	protected int getLayoutId() {
		return R.layout.city_news_layout;
	}

	@Override
	protected boolean shouldUseRadio() {
		return false;
	}
	
	@Override
	protected boolean shouldHaveAds() {
		return false;
	}
	
	@Override
	protected void goToStorySynopses(NewsTopicItem item) {
		Intent intent = new Intent (getApplicationContext(), CityNewsStoryView.class);
		// The topic travels as an extra keyed by NewsTopicItem's canonical class name, so the
		// receiving screen must read it with that same key.
		intent.putExtra(NewsTopicItem.class.getCanonicalName(), item);
		startActivity(intent);
	} 
}
