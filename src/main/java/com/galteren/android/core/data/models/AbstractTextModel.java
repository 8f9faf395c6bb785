package com.galteren.android.core.data.models;

/**
 * A stored model whose content is a piece of text, such as the transcript of a dialog line.
 */
public abstract class AbstractTextModel extends AbstractModel {

	/**
	 * Plain text; may be null, as nothing here sets a default.
	 */
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
