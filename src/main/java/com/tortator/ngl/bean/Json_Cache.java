/*
 * An immutable cache row. time uses the same yyyy-MM-dd HH:mm:ss form that StringUtils.time_equals
 * parses, so the two can be compared directly.
 */
package com.tortator.ngl.bean;

/**
 * @description：json_cache 表的一行：id 为栏目代码，type 为栏目内的键，time 为写入时间（yyyy-MM-dd HH:mm:ss）
 */
public class Json_Cache {
	private int id;
	private int type;
	private String json;
	private String time;

	public Json_Cache(int id, int type, String json, String time) {
		this.id = id;
		this.type = type;
		this.json = json;
		this.time = time;
	}

	public int getId() { return id; }
	public int getType() { return type; }
	public String getJson() { return json; }
	public String getTime() { return time; }
}
