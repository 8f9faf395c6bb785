/*
 * Holds a user's study record for one dialog as strings, each starting empty: watch, learn and
 * speak progress, speak score and source system.
 */
package com.tortator.ngl.bean;

public class StudyInfo {
	public String strUserId;
	public String strDialogId;
	public String strWatchProgress;
	public String strLearnProgress;
	public String strSpeakScore;
	public String strSpeakProgress;
	public String fromSys;
	
	public StudyInfo() {
		strUserId = "";
		strDialogId = "";
		strWatchProgress = "";
		strLearnProgress = "";
		strSpeakScore = "";
		strSpeakProgress = "";
		fromSys = "";
	}
}
