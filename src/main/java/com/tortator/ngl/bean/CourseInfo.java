/*
 * Describes one course with its videos. parseContract builds it as a group entry and copies in the
 * product name, level and CourseType category of the enclosing contract. parseCourse and
 * parsePreview build it as a video entry and fill list with VideoItems.
 */
package com.tortator.ngl.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseInfo implements EcBaseBean {
	public String CourseId = "";
	public String CourseName;
	public String CourseThumb = "";
	public String CourseStatus;
	/**
	 * Stays PC unless parseContract copies in the CourseType attribute.
	 */
	public String ContractCategory = "PC";
	
	public List<VideoItem> list;
	
	public  int courseType = 0; // 0 VideoGroup, 1 VideoItem;
	public  String ProductName = "";
	public  String CurrLevel = "";
	
	public CourseInfo() {
		CourseName = "";
		CourseStatus = "";
		// Starts empty, so a course with no VideoItem still gives a non-null list; the parsers
		// swap in their own list on the first VideoItem.
		list = new ArrayList<VideoItem>();
	}
	
	public String getCourseId() {
		return CourseId;
	}
	public void setCourseId(String strCourseId) {
		CourseId = strCourseId;
	}
	public String getContractCategory() {
		return ContractCategory;
	}
	public void setContractCategory(String strContractCategory) {
		ContractCategory = strContractCategory;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String strCourseName) {
		CourseName = strCourseName;
	}
	public String getCourseThumb() {
		return CourseThumb;
	}
	public void setCourseThumb(String strCourseThumb) {
		CourseThumb = strCourseThumb;
	}
	public String getCourseStatus() {
		return CourseStatus;
	}
	public void setCourseStatus(String strCourseStatus) {
		CourseStatus = strCourseStatus;
	}
	public List<VideoItem> getList() {
		return list;
	}
	public void setList(List<VideoItem> mItems) {
		list = mItems;
	}
}
