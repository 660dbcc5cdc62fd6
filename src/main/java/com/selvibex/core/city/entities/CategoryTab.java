/*
 * Serializable bean for one category tab: its name, label, query, default feed name, whether it
 * has an all-feeds entry, and its CategoryFeed list. A new tab starts with hasAllFeed true and an
 * empty, non-null feeds list.
 */
package com.selvibex.core.city.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryTab implements Serializable{
	private String name;
	private String label;
	private String defaultFeed;
	private String query;
	private boolean hasAllFeed = true;
	/**
	 * getFeeds hands back this same list object, so adding to the returned list changes the tab.
	 */
	private List<CategoryFeed> feeds = new ArrayList<CategoryFeed>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDefaultFeed() {
		return defaultFeed;
	}

	public void setDefaultFeed(String defaultFeed) {
		this.defaultFeed = defaultFeed;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean hasAllFeed() {
		return hasAllFeed;
	}

	public void setHasAllFeed(boolean hasAllFeed) {
		this.hasAllFeed = hasAllFeed;
	}

	public List<CategoryFeed> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<CategoryFeed> feeds) {
		this.feeds = feeds;
	}

}
