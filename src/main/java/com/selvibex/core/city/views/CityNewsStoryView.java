/*
 * News story synopsis screen for the city section, with radio turned off.
 */
package com.selvibex.core.city.views;

import com.selvibex.core.views.NewsStorySynopsisView;

public class CityNewsStoryView extends NewsStorySynopsisView {

	@Override
	protected boolean shouldUseRadio() {
		return false;
	}
}
