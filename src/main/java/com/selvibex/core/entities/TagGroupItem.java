/*
 * Holds one tag group as parsed from the server. Setters fill every field; only id, label, weight
 * and the live flag can be read back, while the two timestamps are only written.
 */
package com.selvibex.core.entities;

/**
 * A named group of search tags. Its tags are linked through TagGroupLineItem.
 */
public class TagGroupItem {

	/**
	 * Matched by TagGroupLineItem.getTagGroupId() to find the group's tags.
	 */
	private int id;

	private String label;

	/** Sort weight given by the server */
	private int weight;

	private boolean live;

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

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
}
