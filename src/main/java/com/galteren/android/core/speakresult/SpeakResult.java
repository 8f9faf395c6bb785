/*
 * Holds one parsed speech-scoring result: request, meta, server, score, response time and an
 * ordered word list. The XML parser in this package fills it by writing the package-private fields
 * directly.
 */
package com.galteren.android.core.speakresult;

import java.util.ArrayList;
import java.util.List;

/**
 * DIRECT MAPPING OF TREE XML for deserialisation 
 *
 */

public class SpeakResult {
	
	SpeakResultRequest request = null;
	SpeakResultMeta meta = null;
	SpeakResultServer server = null;
	Long responseTime = null;
	SpeakResultScore score = null;
	List<SpeakResultWord> words = null;

	/**
	 * Score and word list start as empty objects, so readers get non-null values even when the XML
	 * has no score or words element; meta, request, server and responseTime stay null until set.
	 */
	public SpeakResult() {
		this.score = new SpeakResultScore();
		this.words = new ArrayList<SpeakResultWord>();
	}

	public SpeakResultMeta getSpeakResultMeta() {
		return this.meta;
	}

	public SpeakResultRequest getSpeakResultRequest() {
		return this.request;
	}
	
	public void setSpeakResultRequest(SpeakResultRequest request) {
		this.request = request;
	}
	
	public SpeakResultServer getServer() {
		return this.server;
	}

	public void setSpeakResultServer(SpeakResultServer server) {
		this.server = server;
	}

	public SpeakResultScore getSpeakResultScore() {
		return this.score;
	}

	public void setSpeakResultScore(SpeakResultScore score) {
		this.score = score;
	}

	public List<SpeakResultWord> getSpeakResultWords() {
		return words;
	}
	
	public void setSpeakResultWords(List<SpeakResultWord> words) {
		this.words = words;
	}
	
	public void addSpeakResultWord(SpeakResultWord word) {
		// Recreates the list if it was set to null through setSpeakResultWords.
		if (this.words == null)
			this.words = new ArrayList<SpeakResultWord>();
		this.words.add(word);
	}

	public Long getResponseTime() {
		return responseTime;
	}

	/**
	 * Boxes the primitive, so getResponseTime returns null only until this is first called.
	 */
	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}


}
