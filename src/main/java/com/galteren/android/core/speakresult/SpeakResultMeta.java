package com.galteren.android.core.speakresult;

/**
 * The "session.meta" element of a speak result: who made the result, where its XML lives and when.
 */
public class SpeakResultMeta {

	/**
	 * All three stay null unless the element holds non-blank text. dateCreated is kept as sent and
	 * is not parsed.
	 */
	private String creator;
	private String xmlUrl;
	private String dateCreated;

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getXmlUrl() {
		return xmlUrl;
	}

	public void setXmlUrl(String xmlUrl) {
		this.xmlUrl = xmlUrl;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}
}
