package com.selvibex.core.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A news topic and the RSS feeds its stories come from. Serializable, because it travels in an
 * Intent extra, so its feed list must hold serializable items too.
 */
public class NewsTopicItem implements Serializable {

	private String title;

	/** Sort weight given by the server */
	private int weight;

	/**
	 * May be null when the topic's feeds could not be parsed.
	 */
	private List<RssFeedItem> rssFeeds;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public List<RssFeedItem> getRssFeeds() {
		return rssFeeds;
	}

	public void setRssFeeds(List<RssFeedItem> rssFeeds) {
		this.rssFeeds = rssFeeds;
	}
}
