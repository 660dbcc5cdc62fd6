package com.selvibex.core.entities;

import java.util.Date;

/**
 * Deal (offer) entity shown as a host item. Its name is the inherited host item name.
 */
public class DealItem extends HostItem {

	private String company;

	/** Page opened in HostDealView's web view */
	private String targetUrl;

	private String bannerImageFileName;

	private String shortDetails;

	private String price;

	private boolean live;

	private String headline;

	private String details;

	private String offerImageUrl;

	/**
	 * Kept as the raw string received, not parsed into a date.
	 */
	private String createdAt;

	/**
	 * Null when the server's expires_at could not be parsed.
	 */
	private Date expiresAt;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getBannerImageFileName() {
		return bannerImageFileName;
	}

	public void setBannerImageFileName(String bannerImageFileName) {
		this.bannerImageFileName = bannerImageFileName;
	}

	public String getShortDetails() {
		return shortDetails;
	}

	public void setShortDetails(String shortDetails) {
		this.shortDetails = shortDetails;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getOfferImageUrl() {
		return offerImageUrl;
	}

	public void setOfferImageUrl(String offerImageUrl) {
		this.offerImageUrl = offerImageUrl;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public Date getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(Date expiresAt) {
		this.expiresAt = expiresAt;
	}

	@Override
	public String getType() {
		// The same "Deals" value HostView gives its deals entry and HostSubMenu compares.
		return "Deals";
	}
}
