/*
 * Holds one BaseCityEntity for the whole process: instance() creates the single keeper lazily, and
 * setItem replaces the stored item, which getItem returns until it is replaced again.
 */
package com.selvibex.core.city.utils;

import com.selvibex.core.city.entities.BaseCityEntity;

public class CityItemKeeper {
	
	private static CityItemKeeper _sharedInstance;
	
	private BaseCityEntity item;

	public static CityItemKeeper instance() {
		if (_sharedInstance == null) {
			_sharedInstance = new CityItemKeeper();
		}
		return _sharedInstance;
	}
	private CityItemKeeper() {}
	
	public BaseCityEntity getItem() {
		return item;
	}

	public void setItem(BaseCityEntity item) {
		this.item = item;
	}

}
