/*
 * Holds one search tag as parsed from the server. Setters fill every field. The label, weight,
 * live flag and query list can be read back, while the timestamps are only written.
 */
package com.selvibex.core.entities;

import java.util.List;

/**
 * A Twitter search tag: its label is shown, its queries are searched.
 */
public class TagItem {

	/**
	 * Referenced by TagGroupLineItem.getTagId() to place the tag in a group.
	 */
	private int id;

	private String label;

	/** Sort weight given by the server */
	private int weight;

	private boolean live;

	/** Search queries of the tag; empty queries are left out by the parser */
	private List<String> query;

	/**
	 * Kept as the raw string received.
	 */
	private String createdAt;

	/**
	 * Kept as the raw string received.
	 */
	private String updateAt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	/**
	 * Returns the stored list itself, not a copy, so a change a caller makes to it also changes
	 * this item.
	 */
	public List<String> getQuery() {
		return query;
	}

	/**
	 * Keeps the given list reference, so later changes to that list show through getQuery.
	 */
	public void setQuery(List<String> query) {
		this.query = query;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
}
