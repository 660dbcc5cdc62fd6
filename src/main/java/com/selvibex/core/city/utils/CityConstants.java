/*
 * String constants for the categories file name and for location and category-tab values.
 */
package com.selvibex.core.city.utils;

public class CityConstants {
	public static final String CATEGORIES_FILE = "categories.json";

	public static final String LOCATION_NAME = "Location_Name";
	public static final String CITY_STATE = "City_State";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitute";
	public static final String CATEGORY_TAB_ID = "Category_Tab_Id";
}
