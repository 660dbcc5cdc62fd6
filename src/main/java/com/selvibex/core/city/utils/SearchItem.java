package com.selvibex.core.city.utils;

/**
 * One entry of a list screen's spinner. The name is shown and is also what the screen searches
 * for. Items sort by plain name order, so names starting with a space (" All dining") come first.
 */
public class SearchItem implements Comparable<SearchItem> {

	private String name;

	public SearchItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(SearchItem another) {
		return name.compareTo(another.getName());
	}

	/**
	 * ArrayAdapter shows an item's toString, so this gives the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
