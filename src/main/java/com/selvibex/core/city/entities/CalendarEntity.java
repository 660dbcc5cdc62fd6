package com.selvibex.core.city.entities;

import java.util.Date;

/**
 * A calendar event. The start date is the inherited one; the parser also gives the title as the
 * display name, so CityItemView shows it as the heading.
 */
public class CalendarEntity extends BaseCityEntity {

	private String title;

	/**
	 * May be null; the event is then added to the device calendar without an end.
	 */
	private Date endDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
