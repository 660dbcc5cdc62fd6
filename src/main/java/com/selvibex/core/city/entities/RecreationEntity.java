package com.selvibex.core.city.entities;

/**
 * A park, trail or other recreation place. RecreationListView groups them by section header.
 */
public class RecreationEntity extends BaseCityEntity {

	/** Heading of the list section; null or empty puts the item in the unnamed section */
	private String sectionHeader;

	/** Trail length as shown */
	private String length;

	private String surface;

	private String usageType;

	private String elevation;

	/** Difficulty level */
	private String level;

	public String getSectionHeader() {
		return sectionHeader;
	}

	public void setSectionHeader(String sectionHeader) {
		this.sectionHeader = sectionHeader;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getSurface() {
		return surface;
	}

	public void setSurface(String surface) {
		this.surface = surface;
	}

	public String getUsageType() {
		return usageType;
	}

	public void setUsageType(String usageType) {
		this.usageType = usageType;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
