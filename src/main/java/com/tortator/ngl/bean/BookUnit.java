/*
 * One unit of a book as delivered by the server; its title and description are read-only, and its
 * video list is created empty and can be filled later.
 */
package com.tortator.ngl.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：书籍的一个单元；videoList 在展开单元时才由 /resource/book/bookunit 填入
 */
public class BookUnit implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	private int unitLevel;
	private String unitTitle;
	private String unitDescription;
	/**
	 * Starts empty; the getter returns this same list rather than a copy, so adding to it fills
	 * the unit.
	 */
	private List<VideoWithTypeBo> videoList = new ArrayList<VideoWithTypeBo>();

	public int getUnitLevel() { return unitLevel; }
	public String getUnitTitle() { return unitTitle; }
	public String getUnitDescription() { return unitDescription; }

	/** 永不为 null：服务器的单元列表可能不带 videoList */
	public List<VideoWithTypeBo> getVideoList() {
		if (videoList == null) {
			videoList = new ArrayList<VideoWithTypeBo>();
		}
		return videoList;
	}
}
