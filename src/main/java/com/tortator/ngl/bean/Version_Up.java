/*
 * Read-only version data. versionNum is the integer compared with the local version code, while
 * the field named versionCode is text.
 */
package com.tortator.ngl.bean;

/**
 * @description：客户端版本信息；isforceUpdate 1 询问、2 强制下载；versionNum 与本机 versionCode 比较
 */
public class Version_Up {
	private String fileUrl;
	private String versionCode;
	private int isforceUpdate;
	private int versionNum;
	private String content;

	public String getFileUrl() { return fileUrl; }
	public String getVersionCode() { return versionCode; }
	public int getIsforceUpdate() { return isforceUpdate; }
	public int getVersionNum() { return versionNum; }
	public String getContent() { return content; }
}
