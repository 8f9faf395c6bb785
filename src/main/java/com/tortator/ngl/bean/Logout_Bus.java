/*
 * Carries an int tag and a long user id as a logout event; the no-argument constructor leaves both
 * at zero.
 */
package com.tortator.ngl.bean;

/**
 * @description：登出事件
 */
public class Logout_Bus {

	private int tag;
	private long userid;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public Logout_Bus(int tag, long userid) {
		this.tag = tag;
		this.userid = userid;
	}

	public Logout_Bus() {
	}
}
