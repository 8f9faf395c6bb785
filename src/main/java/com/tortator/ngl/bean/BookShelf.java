/*
 * A mutable list-entry bean that serves several video lists. It can be filled by the JSON parser
 * or copied from a VideoWithTypeBo through objectFromResource, so one playback path handles both
 * sources. name and unlockiconUrl have getters but no setters, and objectFromResource does not
 * touch them.
 */
package com.tortator.ngl.bean;

/**
 * @description：一个视频条目（热点、精品、频道、预习与课程单元的列表共用），由服务器 JSON 经 Gson 填入
 */
public class BookShelf implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	/** 资源主键，上报观看时发送 */
	private long id;
	/** 播放器的 dialogId */
	private int videoId;
	private String title;
	private String subTitle;
	private String name;
	private String picUrl;
	private String unlockiconUrl;
	private String movieTime;
	private int videoCount;
	/** 分类 id（见 angli_edu_type） */
	private long typeId;
	private String unitDescription;
	private int resourceType;
	private int fileType;

	public BookShelf() {
	}

	/**
	 * 把课程单元或任务里的一条视频复制成书架条目，以便交给 Play_SDK 播放
	 */
	public void objectFromResource(VideoWithTypeBo bo) {
		// Eleven values are copied. videoDescription goes into unitDescription. name and
		// unlockiconUrl keep their current values, which are null on a new BookShelf. The
		// resource's videoUrl and dialogCompletePercent are not copied.
		id = bo.getId();
		videoId = bo.getVideoId();
		title = bo.getTitle();
		subTitle = bo.getSubTitle();
		picUrl = bo.getPicUrl();
		movieTime = bo.getMovieTime();
		videoCount = bo.getVideoCount();
		typeId = bo.getTypeId();
		unitDescription = bo.getVideoDescription();
		resourceType = bo.getResourceType();
		fileType = bo.getFileType();
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public int getVideoId() { return videoId; }
	public void setVideoId(int videoId) { this.videoId = videoId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getSubTitle() { return subTitle; }
	public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
	public String getName() { return name; }
	public String getPicUrl() { return picUrl; }
	public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
	public String getUnlockiconUrl() { return unlockiconUrl; }
	public String getMovieTime() { return movieTime; }
	public int getVideoCount() { return videoCount; }
	public long getTypeId() { return typeId; }
	public void setTypeId(long typeId) { this.typeId = typeId; }
	public String getUnitDescription() { return unitDescription; }
	public int getResourceType() { return resourceType; }
	public int getFileType() { return fileType; }
}
