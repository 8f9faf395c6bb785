/*
 * Serializable record of one task: id, name, time spent, three start or end times kept as strings,
 * a completion percentage and a status, with an all-fields constructor and a no-argument one.
 */
package com.tortator.ngl.bean;

import java.io.Serializable;

public class UserWork implements Serializable {

	/** 主键 */
	private int id;
	/**
	 * TASKNAME, 任务名
	 */
	private String taskName;
	/**
	 * 纯花费时间
	 */
	private Long costTime;
	/**
	 * 作用于per的开始时间
	 */
	private String beforeStartTime;
	/**
	 * 作用于per的结束时间
	 */
	private String beforeEndTime;
	/**
	 * 作用于pos的结束时间
	 */
	private String afterEndTime;
	/**
	 * TASK_COMPLETE_PERCENT TEST1, 任务完成百分比
	 */
	private int taskCompletePercent;
	private int status;

	/** 主键 */
	public int getId() {
		return id;
	}

	/** 主键 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * TASKNAME, 任务名
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * TASKNAME, 任务名
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * Returns the boxed value, which is null until set; unboxing it into a long then throws a
	 * NullPointerException.
	 */
	public Long getCostTime() {
		return costTime;
	}

	public void setCostTime(Long costTime) {
		this.costTime = costTime;
	}

	public String getBeforeStartTime() {
		// The three time strings are stored as given, with no format check and no ordering check
		// against each other.
		return beforeStartTime;
	}

	public void setBeforeStartTime(String beforeStartTime) {
		this.beforeStartTime = beforeStartTime;
	}

	public String getBeforeEndTime() {
		return beforeEndTime;
	}

	public void setBeforeEndTime(String beforeEndTime) {
		this.beforeEndTime = beforeEndTime;
	}

	public String getAfterEndTime() {
		return afterEndTime;
	}

	public void setAfterEndTime(String afterEndTime) {
		this.afterEndTime = afterEndTime;
	}

	/**
	 * TASK_COMPLETE_PERCENT TEST1, 任务完成百分比
	 */
	public int getTaskCompletePercent() {
		// Any int is accepted; nothing keeps it within 0 to 100.
		return taskCompletePercent;
	}

	/**
	 * TASK_COMPLETE_PERCENT TEST1, 任务完成百分比
	 */
	public void setTaskCompletePercent(int taskCompletePercent) {
		this.taskCompletePercent = taskCompletePercent;
	}

	public int getStatus() {
		// Stored as given; this class checks no range or values.
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public UserWork(int id, String taskName, Long costTime,
			String beforeStartTime, String beforeEndTime, String afterEndTime,
			int taskCompletePercent, int status) {

		// Arguments map one to one onto the fields in declaration order; costTime may be null.
		this.id = id;
		this.taskName = taskName;
		this.costTime = costTime;
		this.beforeStartTime = beforeStartTime;
		this.beforeEndTime = beforeEndTime;
		this.afterEndTime = afterEndTime;
		this.taskCompletePercent = taskCompletePercent;
		this.status = status;
	}

	/**
	 * Leaves the ints at 0 and the strings and costTime at null.
	 */
	public UserWork() {
	}
}
