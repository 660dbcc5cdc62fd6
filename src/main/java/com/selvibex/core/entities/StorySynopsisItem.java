package com.selvibex.core.entities;

import java.util.Date;

/**
 * One story of an RSS feed: title, synopsis (may hold HTML), link and publish date.
 */
public class StorySynopsisItem {

	/** Row id in the story lists */
	private long id;

	private String title;

	/**
	 * Shown as HTML. May be null.
	 */
	private String synopsis;

	/** Page opened when the story is tapped. May be null. */
	private String link;

	/**
	 * Null when the feed gives no date or one that could not be parsed.
	 */
	private Date datePublished;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Date getDatePublished() {
		return datePublished;
	}

	public void setDatePublished(Date datePublished) {
		this.datePublished = datePublished;
	}
}
