package com.selvibex.core.entities;

import java.io.Serializable;

/**
 * One RSS feed of a news topic. Serializable, because it travels inside a NewsTopicItem.
 */
public class RssFeedItem implements Serializable {

	private String title;

	/** The server's feed_type */
	private String type;

	/** Address of the RSS document */
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
