package com.galteren.android.core.data.models;

/**
 * A named model that also carries a description (a word's definition, a course summary).
 */
public abstract class AbstractNameDescModel extends AbstractNameModel {

	/**
	 * May be null; nothing here gives it a default.
	 */
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
