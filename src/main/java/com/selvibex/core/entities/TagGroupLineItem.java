/*
 * Holds one row of the tag-to-group join. tagId and tagGroupId can be read back to pair a TagItem
 * with a TagGroupItem by id. The row's own id and its timestamps are only written.
 */
package com.selvibex.core.entities;

/**
 * Links one tag to one tag group.
 */
public class TagGroupLineItem {

	private int id;

	private int tagId;

	private int tagGroupId;

	/**
	 * Kept as the raw string received.
	 */
	private String createdAt;

	/**
	 * Kept as the raw string received.
	 */
	private String updateAt;

	public void setId(int id) {
		this.id = id;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public int getTagGroupId() {
		return tagGroupId;
	}

	public void setTagGroupId(int tagGroupId) {
		this.tagGroupId = tagGroupId;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
}
