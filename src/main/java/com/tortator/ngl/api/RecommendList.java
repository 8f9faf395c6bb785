/*
 * Holds the parsed recommendation groups together with the return code and error message read from
 * the response.
 */
package com.tortator.ngl.api;

import com.tortator.ngl.bean.VideoGroup;

import java.util.ArrayList;

public class RecommendList {
	
	/**
	 * getRecommendGroupList hands out this list itself, so changes a caller makes show up here.
	 */
	private ArrayList<VideoGroup> 	recommendItems = new ArrayList<VideoGroup>();
	private String				errMsg;
	/**
	 * Stays 0 until setRetCode is called; errMsg stays null unless set.
	 */
	private int					retCode;
	
	public void addRecommendGroup(VideoGroup videoGroup){
		recommendItems.add(videoGroup);
	}
	public String getErrMsg() {
		return errMsg;
	}
	public VideoGroup getRecommedGroup(int index){
		return recommendItems.get(index);
	}
	
	public int getRecommendGroupCount(){
		return recommendItems.size()	;
	}

	public ArrayList<VideoGroup> getRecommendGroupList(){
		return recommendItems;
	}
	public int getRetCode() {
		return retCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

}
