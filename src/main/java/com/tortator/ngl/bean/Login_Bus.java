/*
 * Carries an int tag and a long user id as a login event; the no-argument constructor leaves both
 * at zero.
 */
package com.tortator.ngl.bean;

/**
 * @description：登录事件
 */
public class Login_Bus {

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

	public Login_Bus(int tag, long userid) {
		this.tag = tag;
		this.userid = userid;
	}

	public Login_Bus() {

	}

}
