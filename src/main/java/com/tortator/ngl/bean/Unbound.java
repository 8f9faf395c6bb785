/*
 * An immutable unbound-table row: the constructor fixes all five values and there are no setters,
 * so a changed row needs a new object. id is an int here, while Bus_Item carries a long.
 */
package com.tortator.ngl.bean;

/**
 * @description：unbound 表的一行：已绑定的书（id 为书籍 id，lookUrl/unlookUrl 为封面图）
 */
public class Unbound implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	private int id;
	private String lookUrl;
	private String unlookUrl;
	private String title;
	private int status;

	public Unbound(int id, String lookUrl, String unlookUrl, String title, int status) {
		this.id = id;
		this.lookUrl = lookUrl;
		this.unlookUrl = unlookUrl;
		this.title = title;
		this.status = status;
	}

	public int getId() { return id; }
	public String getLookUrl() { return lookUrl; }
	public String getUnlookUrl() { return unlookUrl; }
	public String getTitle() { return title; }
	public int getStatus() { return status; }
}
