package com.tortator.ngl.bean;

/**
 * @description：首页广告位，imageUri 为 ImageLoader 可读的地址（http:// 或 drawable://）
 */
public class Advert implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	private int id;
	private String imageUri;
	private String linkUrl;
	private int type;
	private int sort;

	public Advert(int id, String imageUri, String linkUrl, int type, int sort) {
		this.id = id;
		this.imageUri = imageUri;
		this.linkUrl = linkUrl;
		this.type = type;
		this.sort = sort;
	}

	public int getId() { return id; }
	public String getImageUri() { return imageUri; }
	public String getLinkUrl() { return linkUrl; }
	public int getType() { return type; }
	public int getSort() { return sort; }
}
