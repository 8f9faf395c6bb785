/*
 * Mutable event that pairs an integer word state with a line id. Unlike the other events in this
 * package, it does not extend EcBaseEvent. The no-argument constructor leaves both values at zero.
 */
package com.galteren.android.core.newdesign.events;

public class EventBus_Post_Word_Score {
	private int wordState;
	
	private long lineid;

	public int getWordState() {
		return wordState;
	}

	public void setWordState(int wordState) {
		this.wordState = wordState;
	}

	public long getLineid() {
		return lineid;
	}

	public void setLineid(long lineid) {
		this.lineid = lineid;
	}

	public EventBus_Post_Word_Score(int wordState, long lineid) {
		super();
		this.wordState = wordState;
		this.lineid = lineid;
	}
	
	public EventBus_Post_Word_Score() {
		super();
	}
	
}
