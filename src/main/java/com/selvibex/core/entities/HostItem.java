package com.selvibex.core.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the host screens: a deal, a poll, or a category entry. Category entries use id -1
 * and carry their type ("Deals" or "Polls") as type and name. Serializable, because deals and
 * polls travel in Intent extras.
 */
public class HostItem implements Serializable {

	/** Server id of the deal or poll, or -1 for a category entry. PollItem reads it directly. */
	protected int id;

	protected String type;

	protected String name;

	/**
	 * Null when the server's updated_at could not be parsed.
	 */
	private Date updatedAt;

	public HostItem() {
	}

	public HostItem(int id, String type, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Subclasses return their fixed kind, which is also the value HostSubMenu is opened with.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Text shown in the host lists.
	 */
	public String getHostItemName() {
		return name;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
}
