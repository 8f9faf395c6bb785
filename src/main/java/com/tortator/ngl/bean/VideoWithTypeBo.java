/*
 * A read-only resource record: every field has a getter and none has a setter.
 * BookShelf.objectFromResource copies most of these values so the same playback path can take
 * them. videoUrl and dialogCompletePercent are not copied, and videoDescription ends up in
 * BookShelf.unitDescription.
 */
package com.tortator.ngl.bean;

/**
 * @description：课程单元或学习任务里的一条资源（视频、音频或练习），由服务器 JSON 经 Gson 填入
 */
public class VideoWithTypeBo implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * A long, like BookShelf.id, which receives it unchanged.
	 */
	private long id;
	/** 播放器的 dialogId */
	private int videoId;
	private String title;
	private String subTitle;
	private String picUrl;
	private String videoUrl;
	private String movieTime;
	private int videoCount;
	private long typeId;
	/** 1 视频课、3 练习：进播放器；其他（音频、视频文件）进 MyVideoPlayActivity */
	private int resourceType;
	private int fileType;
	/** 标签文字，如“视频”“音频” */
	private String videoDescription;
	private int dialogCompletePercent;

	public long getId() { return id; }
	public int getVideoId() { return videoId; }
	public String getTitle() { return title; }
	public String getSubTitle() { return subTitle; }
	public String getPicUrl() { return picUrl; }
	public String getVideoUrl() { return videoUrl; }
	public String getMovieTime() { return movieTime; }
	public int getVideoCount() { return videoCount; }
	public long getTypeId() { return typeId; }
	public int getResourceType() { return resourceType; }
	public int getFileType() { return fileType; }
	public String getVideoDescription() { return videoDescription; }
	public int getDialogCompletePercent() { return dialogCompletePercent; }
}
