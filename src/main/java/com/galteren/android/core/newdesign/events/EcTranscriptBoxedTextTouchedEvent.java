/*
 * Immutable event that carries the index of the transcript line whose boxed text was touched.
 */
package com.galteren.android.core.newdesign.events;

public class EcTranscriptBoxedTextTouchedEvent extends EcBaseEvent {
	
	private int lineIndex;
	
	public EcTranscriptBoxedTextTouchedEvent(int lineIndex) {
		this.lineIndex = lineIndex;
	}
	
	public int getLineIndex() {
		return lineIndex;
	}
}
