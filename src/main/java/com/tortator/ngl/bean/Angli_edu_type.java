/*
 * A mutable table-row bean with a no-argument constructor and a setter for every column, so a row
 * can be built empty and filled one column at a time. Following parent_id from one row to another
 * walks up the category tree. The Date setters store the given object, and the getters return that
 * same object, so changing a returned Date changes the row.
 */
package com.tortator.ngl.bean;

import java.util.Date;

/**
 * @description：angli_edu_type 表的一行：课程分类（学段与级别），parent_id 指向上级分类
 */
public class Angli_edu_type {
	private int id;
	private String client_id;
	private String created_by;
	private Date created_date;
	private int lock_version;
	private String updated_by;
	private Date updated_date;
	private String description;
	private int parent_id;
	private String type_name;

	public Angli_edu_type() {
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getClient_id() { return client_id; }
	public void setClient_id(String client_id) { this.client_id = client_id; }
	public String getCreated_by() { return created_by; }
	public void setCreated_by(String created_by) { this.created_by = created_by; }
	public Date getCreated_date() { return created_date; }
	public void setCreated_date(Date created_date) { this.created_date = created_date; }
	public int getLock_version() { return lock_version; }
	public void setLock_version(int lock_version) { this.lock_version = lock_version; }
	public String getUpdated_by() { return updated_by; }
	public void setUpdated_by(String updated_by) { this.updated_by = updated_by; }
	public Date getUpdated_date() { return updated_date; }
	public void setUpdated_date(Date updated_date) { this.updated_date = updated_date; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getParent_id() { return parent_id; }
	public void setParent_id(int parent_id) { this.parent_id = parent_id; }
	public String getType_name() { return type_name; }
	public void setType_name(String type_name) { this.type_name = type_name; }
}
