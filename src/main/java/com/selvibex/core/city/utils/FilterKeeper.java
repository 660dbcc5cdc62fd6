/*
 * Keeps one filter string per group tag in a shared, lazily created map. clearFilter stores null
 * rather than removing the key, and isActive treats a null value the same as a missing tag.
 */
package com.selvibex.core.city.utils;

import java.util.HashMap;
import java.util.Map;

public class FilterKeeper  {

	private static FilterKeeper _sharedInstance;

	
	private Map<String, String> filterViewMap;


	private FilterKeeper() {
		filterViewMap = new HashMap<String, String>();		
	}

	public static FilterKeeper instance() {
		if (_sharedInstance == null) {
			_sharedInstance = new FilterKeeper();
		}
		return _sharedInstance;
	}

	public boolean isActive(String groupTag) {

		return (filterViewMap.get(groupTag)  != null);
	}
	public void clearFilter(String groupTag) {
		filterViewMap.put(groupTag, null);
	}
	public String getFilterWords(String groupTag) {
		return filterViewMap.get(groupTag);
	}

	public void setFilter(String groupTag, String filterWords) {
		filterViewMap.put(groupTag, filterWords);		
	}

}
