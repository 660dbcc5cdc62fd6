/*
 * Holds the data of a city place or event: private fields with matching getters and setters and no
 * logic, validation or defaults. Every field stays null until a parser sets it. Coordinates and
 * opening hours are kept as text exactly as received, not as numbers or times. AttractionEntity
 * adds nothing to it.
 */
package com.selvibex.core.city.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields shared by every city place and event, read by CityItemView and the detail screens. Empty
 * values are null. Serializable, because items travel in Intent extras.
 */
public class BaseCityEntity implements Serializable {
	/** Server id, also sent back in detail URLs */
	private String id;

	/**
	 * Kept separately from displayName; nothing here derives one value from the other.
	 */
	private String name;

	/** Title of list rows and of the detail screen */
	private String displayName;

	/**
	 * Free text; no set of allowed values is enforced here.
	 */
	private String subtype;

	private String description;

	/** Contact person, shown as "Contact: ..." */
	private String contact;

	/**
	 * Stored as given, with no format check, so a screen that dials or links it gets the raw text.
	 */
	private String phone;

	/** May lack the scheme; CityDetailsFactory adds http:// */
	private String website;

	/**
	 * Stored as given; nothing here checks that it is a valid address.
	 */
	private String email;

	/** One-line address */
	private String address;

	/**
	 * Stored apart from address and the street fields; no setter rebuilds one value from the
	 * others.
	 */
	private String locationName;

	/**
	 * Street, city, state and zipcode are the parts of the address, kept apart from the one-line
	 * address; setting a part never updates the one-line value, or the reverse.
	 */
	private String street;

	private String city;

	private String state;

	private String zipcode;

	/**
	 * Held as text rather than as a number, so whoever places it on a map must parse it and handle
	 * null, which means no position.
	 */
	private String latitude;

	private String longitude;

	/**
	 * Only calendar events have one.
	 */
	private Date startDate;

	/** Opening hours per weekday as shown, e.g. "9:00 AM" */
	private String sundayOpen;
	/**
	 * Each day's open and close values are set separately, so either one may be null while the
	 * other is set.
	 */
	private String sundayClose;
	private String mondayOpen;
	private String mondayClose;
	private String tuesdayOpen;
	private String tuesdayClose;
	private String wednesdayOpen;
	private String wednesdayClose;
	private String thursdayOpen;
	private String thursdayClose;
	private String fridayOpen;
	private String fridayClose;
	private String saturdayOpen;
	private String saturdayClose;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns the stored Date object itself, so changing the returned Date changes this entity's
	 * start date too.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Stores the caller's Date reference without copying it, so later changes to that Date show up
	 * here.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getSundayOpen() {
		return sundayOpen;
	}

	public void setSundayOpen(String sundayOpen) {
		this.sundayOpen = sundayOpen;
	}

	public String getSundayClose() {
		return sundayClose;
	}

	public void setSundayClose(String sundayClose) {
		this.sundayClose = sundayClose;
	}

	public String getMondayOpen() {
		return mondayOpen;
	}

	public void setMondayOpen(String mondayOpen) {
		this.mondayOpen = mondayOpen;
	}

	public String getMondayClose() {
		return mondayClose;
	}

	public void setMondayClose(String mondayClose) {
		this.mondayClose = mondayClose;
	}

	public String getTuesdayOpen() {
		return tuesdayOpen;
	}

	public void setTuesdayOpen(String tuesdayOpen) {
		this.tuesdayOpen = tuesdayOpen;
	}

	public String getTuesdayClose() {
		return tuesdayClose;
	}

	public void setTuesdayClose(String tuesdayClose) {
		this.tuesdayClose = tuesdayClose;
	}

	public String getWednesdayOpen() {
		return wednesdayOpen;
	}

	public void setWednesdayOpen(String wednesdayOpen) {
		this.wednesdayOpen = wednesdayOpen;
	}

	public String getWednesdayClose() {
		return wednesdayClose;
	}

	public void setWednesdayClose(String wednesdayClose) {
		this.wednesdayClose = wednesdayClose;
	}

	public String getThursdayOpen() {
		return thursdayOpen;
	}

	public void setThursdayOpen(String thursdayOpen) {
		this.thursdayOpen = thursdayOpen;
	}

	public String getThursdayClose() {
		return thursdayClose;
	}

	public void setThursdayClose(String thursdayClose) {
		this.thursdayClose = thursdayClose;
	}

	public String getFridayOpen() {
		return fridayOpen;
	}

	public void setFridayOpen(String fridayOpen) {
		this.fridayOpen = fridayOpen;
	}

	public String getFridayClose() {
		return fridayClose;
	}

	public void setFridayClose(String fridayClose) {
		this.fridayClose = fridayClose;
	}

	public String getSaturdayOpen() {
		return saturdayOpen;
	}

	public void setSaturdayOpen(String saturdayOpen) {
		this.saturdayOpen = saturdayOpen;
	}

	public String getSaturdayClose() {
		return saturdayClose;
	}

	public void setSaturdayClose(String saturdayClose) {
		this.saturdayClose = saturdayClose;
	}
}
