/*
 * Plain holder for one phoneme, filled by SpeakResultXmlPullParser; each field stays null until
 * its element carries non-blank text.
 */
package com.galteren.android.core.speakresult;

import com.galteren.android.core.util.EcConstants;

/**
 * One "phoneme" element of a word: its label and how it was spoken.
 */
public class SpeakResultPhoneme {

	private String label;
	/**
	 * Stays null when fromString rejects the text, because the parser catches that EcException and
	 * carries on.
	 */
	private EcConstants.SpokenPhonemeStatus status;
	private EcConstants.SpokenPhonemeEvaluation evaluation;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public EcConstants.SpokenPhonemeStatus getStatus() {
		return status;
	}

	public void setStatus(EcConstants.SpokenPhonemeStatus status) {
		this.status = status;
	}

	public EcConstants.SpokenPhonemeEvaluation getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(EcConstants.SpokenPhonemeEvaluation evaluation) {
		this.evaluation = evaluation;
	}
}
