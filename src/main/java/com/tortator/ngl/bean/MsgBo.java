/*
 * A message bean whose only setter is setStatus, so a message can be marked read (1) in place
 * while its other values stay as received. It implements Serializable, which lets
 * StringUtils.obtoString encode it.
 */
package com.tortator.ngl.bean;

import java.io.Serializable;

/**
 * @description：消息中心的一条消息；status 0 未读、1 已读；hasUnread 只在第一条里有意义；targetId 大于 0 为任务 id
 */
public class MsgBo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private int status;
	private int hasUnread;
	private String content;
	private String createdDate;
	private long targetId;

	public long getId() { return id; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getHasUnread() { return hasUnread; }
	public String getContent() { return content; }
	public String getCreatedDate() { return createdDate; }
	public long getTargetId() { return targetId; }
}
