/*
 * The fields are public because XmlParse sets them through getField, which only sees public
 * fields; url has no getter and is read directly.
 */
package com.tortator.ngl.bean;

/**
 * @description：homeadv.xml 里的一个 &lt;AdvItem&gt;，由 XmlParse 按字段名填入
 */
public class AdvItem implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	public String picUrl;
	public String name;
	public String url;

	public String getPicUrl() { return picUrl; }
	public String getName() { return name; }
}
