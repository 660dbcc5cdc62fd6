package com.selvibex.core.city.entities;

/**
 * A 311 service that can be reported. The label is what the spinner shows; the placeholder entry
 * has a label only and no service code.
 */
public class ReportTypeEntity {

	private String label;

	/** The Open311 service_code sent with the report */
	private String serviceCode;

	public ReportTypeEntity(String label) {
		this.label = label;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	/**
	 * ArrayAdapter shows an item's toString, so this gives the label.
	 */
	@Override
	public String toString() {
		return label;
	}
}
