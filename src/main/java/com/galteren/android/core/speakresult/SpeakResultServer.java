package com.galteren.android.core.speakresult;

/**
 * The "session.server" element: the recognizer instance that scored the recording.
 */
public class SpeakResultServer {

	/**
	 * Both stay null when the server element or its children are missing.
	 */
	private String instance;
	private String publicDns;

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getPublicDns() {
		return publicDns;
	}

	public void setPublicDns(String publicDns) {
		this.publicDns = publicDns;
	}
}
