/*
 * Lists restaurants, with a filter of restaurant subtypes fetched over HTTP and a catch-all "All
 * dining" entry. doSearch sends both the search key and the filter key, parses the reply into
 * BusinessEntity objects and shows them through the base class's getAdapter on the UI thread. A
 * failed request shows the list again and toasts the message.
 */
package com.selvibex.ogden.views.city;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BusinessEntity;
import com.selvibex.core.city.utils.CityHttpUtils;
import com.selvibex.core.city.utils.CityJSONParser;
import com.selvibex.core.city.utils.SearchItem;
import com.selvibex.core.city.views.CityListView;
import com.selvibex.core.utils.ViewUtils;

import java.util.List;

public class DiningListView extends CityListView {

	private static final String ALL = " All dining";

	@Override
	protected SearchItem getSearchItemAll() {
		return new SearchItem(ALL);
	}
	
	@Override
	protected void loadSubtypes(AsyncCallback<String> callback) {
		CityHttpUtils.getRestaurantsSubtypes(callback);
	}	
	
	@Override
	protected void doSearch (String searchKey, String filterKey) {
		super.doSearch(searchKey, filterKey);
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {				
				// Parsing happens on the callback's thread; only the view updates are posted to
				// the UI thread.
				final List<BusinessEntity> cityEntities = CityJSONParser.getCityEntities(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						cityList.setAdapter(getAdapter(cityEntities));
					}
				});
			}

			@Override
			public void onError(final String message, Throwable throwable) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewUtils.switchViewsVisibility(cityList, listProgressBar);
						ViewUtils.showShortToast(DiningListView.this, message);						
					}
				});				
			}
		};
		// Unlike the help list, both the search key and the filter key go into this request.
		CityHttpUtils.getRestaurants(callback, searchKey, filterKey);		
	}
	
	@Override
	protected String getActivityName() {
		return "dining list view";
	}
}
