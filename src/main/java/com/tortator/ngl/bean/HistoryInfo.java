/*
 * Serializable record of one play: dialog id, play time, the shelf item and a message, plus the
 * user id and level it was made for.
 */
package com.tortator.ngl.bean;

import java.util.Date;

/**
 * @description：浏览记录
 */
public class HistoryInfo implements EcBaseBean {
	public int dialogId;
	public Date timePlay;
	public String msginfo;
	public BookShelf curItem;
	public int userId;
	public String level;
	
	public HistoryInfo(int dialogid, Date timeplay, BookShelf curItem,
			String msg, int nuserid, String level) {
		this.dialogId = dialogid;
		this.timePlay = timeplay;
		this.curItem = curItem;
		this.msginfo = msg;
		this.userId = nuserid;
		this.level = level;
	}
	public HistoryInfo() {
	}
}
