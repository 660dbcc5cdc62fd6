package com.selvibex.core.entities;

import java.util.Date;

/**
 * A Facebook friend who also uses the brand app, with the time the friend was last seen.
 */
public class FriendItem {

	/** The friend's Facebook uid */
	private String id;

	private String name;

	/**
	 * Null when the server's updated_at could not be parsed.
	 */
	private Date onlineTime;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(Date onlineTime) {
		this.onlineTime = onlineTime;
	}
}
