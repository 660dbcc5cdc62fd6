package com.selvibex.core.city.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One filter entry of a category tab. When it has sections, its listings are grouped under them.
 * Serializable, because CategoryTab is.
 */
public class CategoryFeed implements Serializable {
	private String name;
	private List<CategorySection> sections = new ArrayList<CategorySection>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CategorySection> getSections() {
		return sections;
	}

	public void setSections(List<CategorySection> sections) {
		this.sections = sections;
	}

}
