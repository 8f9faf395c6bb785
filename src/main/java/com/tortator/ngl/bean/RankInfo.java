/*
 * Holds one ranking row from parseRank, every value kept as text: user id, name, integral, speak
 * score and share.
 */
package com.tortator.ngl.bean;

public class RankInfo {
	public String UserId;
	public String UserName;
	public String Integral;
	public String SpeakScore;
	public String Share;
	
	/**
	 * Every field starts empty rather than null; parseRank relies on UserId being empty to drop
	 * User blocks that lack one.
	 */
	public RankInfo() {
		UserId = "";
		UserName = "";
		Integral = "";
		SpeakScore = "";
		Share = "";
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String strUserId) {
		UserId = strUserId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String strUserName) {
		UserName = strUserName;
	}
	public String getIntegral() {
		return Integral;
	}
	public void setIntegral(String strIntegral) {
		Integral = strIntegral;
	}
	public String getSpeakScore() {
		return SpeakScore;
	}
	public void setSpeakScore(String strSpeakScore) {
		SpeakScore = strSpeakScore;
	}
	public String getShare() {
		return Share;
	}
	public void setShare(String strShare) {
		Share = strShare;
	}
}
