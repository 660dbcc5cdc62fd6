package com.selvibex.core.city.entities;

import java.io.Serializable;

/**
 * A heading within a category feed. A listing falls under it when its category contains the name.
 */
public class CategorySection implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
