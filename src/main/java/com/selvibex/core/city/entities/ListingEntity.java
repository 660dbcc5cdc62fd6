package com.selvibex.core.city.entities;

/**
 * A listing of the listing server's search. DetailView shows its page by id.
 */
public class ListingEntity extends BaseCityEntity {

	/**
	 * The listing's category names as one string. CategoryListView files the listing under the
	 * first feed section whose name it contains, so the parser gives "" rather than null.
	 */
	private String category;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
