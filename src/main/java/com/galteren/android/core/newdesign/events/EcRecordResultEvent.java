/*
 * Immutable event that carries three strings from a recording result: the letter grade for one
 * line, the accumulated letter grade, and a state. Each is stored as given, without checks.
 */
package com.galteren.android.core.newdesign.events;

public class EcRecordResultEvent extends EcBaseEvent{
	private String lineLetterGrade;
	private String accumulatedLetterGrade;
	private String state;
	
	public EcRecordResultEvent(String lineLetterGrade, String accumulatedLetterGrade, String state) {
		this.lineLetterGrade = lineLetterGrade;
		this.accumulatedLetterGrade = accumulatedLetterGrade;
		this.state = state;
	}
	
	public String getAccumulatedLetterGrade() {
		return accumulatedLetterGrade;
	}
	
	public String getLineLetterGrade() {
		return lineLetterGrade;
	}
	
	public String getState() {
		return state;
	}
}
