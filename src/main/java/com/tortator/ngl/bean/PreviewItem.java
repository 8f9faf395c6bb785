package com.tortator.ngl.bean;

/**
 * @description：预习任务 XML 里的一个 &lt;VideoItem&gt;，由 XmlParse 按字段名填入；nType 为 Easy/Medium/Hard
 */
public class PreviewItem implements EcBaseBean {
	private static final long serialVersionUID = 1L;

	public int id;
	public String picUrl, defaultPic, videoUrl;
	/**
	 * These default to "" rather than null when the XML lacks the element.
	 */
	public String title_zh = "", title_ja = "", title = "";
	public String nType = "";
}
