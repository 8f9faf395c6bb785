/*
 * An immutable home-page advert slot: the constructor fixes all five values, and there are no
 * setters, so changing an advert means building a new instance.
 */
package com.tortator.ngl.bean;

/**
 * @description：首页广告位；picUrl 为 ImageLoader 可读的图片地址（http:// 或 drawable://），linkUrl 为点击后打开的网址
 */
public class Advert implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	private int id;
	private String picUrl;
	private String linkUrl;
	private int type;
	private int sort;

	public Advert(int id, String picUrl, String linkUrl, int type, int sort) {
		this.id = id;
		this.picUrl = picUrl;
		this.linkUrl = linkUrl;
		this.type = type;
		this.sort = sort;
	}

	public int getId() { return id; }
	public String getPicUrl() { return picUrl; }
	public String getLinkUrl() { return linkUrl; }
	public int getType() { return type; }
	public int getSort() { return sort; }
}
