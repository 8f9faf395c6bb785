package com.galteren.android.core.data.models;

/**
 * A stored model with a display name (a word, a course, a dialog title, a progress entry name).
 */
public abstract class AbstractNameModel extends AbstractModel {

	/**
	 * Null when the server sent no name; builders do not default it.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
