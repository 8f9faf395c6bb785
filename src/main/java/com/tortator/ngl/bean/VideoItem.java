/*
 * Holds one video entry's display data and fills it from a PreviewItem: FromPreview copies the
 * shared fields, fixes nType at 6 and maps the preview's difficulty text to a numeric level.
 * getTitle then picks one of the three titles by the language code that CustomLocale reports for
 * the given Context.
 */
package com.tortator.ngl.bean;

import android.content.Context;

import com.tortator.ngl.api.CustomLocale;

public class VideoItem implements EcBaseBean{
	public int id;
    public String picUrl, defaultPic, videoUrl;
	public String title_zh ="", title_ja="", title="";
	public int nTime;
    public int nType;
    public int level;

	/**
	 * Copies the id, URLs and all three titles; item.nType must be non-null because equals is
	 * called on it, and nTime is left untouched.
	 */
	public void FromPreview(PreviewItem item)
	{
		id = item.id;
        picUrl = item.picUrl;
        defaultPic = item.defaultPic;
        videoUrl = item.videoUrl;
        title_zh = item.title_zh;
        title_ja = item.title_ja;
        title = item.title;
        // Only the Chinese title falls back to the generic title, so title_ja can still be null or
        // empty afterwards.
        if(title_zh==null || title_zh.equals(""))
        {
            title_zh = title;
        }
        nType = 6;
        // "Easy" gives 0, "Medium" 1 and "Hard" 2; any other text, matched case-sensitively, keeps
        // the previous level, which is 0 on a new object.
        if(item.nType.equals("Easy"))
        {
            level = 0;
        }
        else
        {
            if(item.nType.equals("Medium"))
            {
                level = 1;
            }
            else
            {
                if(item.nType.equals("Hard"))
                {
                    level = 2;
                }
            }
        }
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getDefaultPic() {
		return defaultPic;
	}
	public void setDefaultPic(String defaultPic) {
		this.defaultPic = defaultPic;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	/**
	 * "zh" returns title_zh, "ja" returns title_ja and every other code returns title; the code
	 * from CustomLocale must be non-null.
	 */
	public String getTitle(Context context) {
        String sysLanguageCode = CustomLocale.getLocale(context);
        if(sysLanguageCode.equals("zh"))
        {
            return title_zh;
        }
        else
        if(sysLanguageCode.equals("ja"))
        {
            return title_ja;
        }
        else
        {
            return title;
        }
    }
	public int getnTime() {
		return nTime;
	}
	public void setnTime(int nTime) {
		this.nTime = nTime;
	}

	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTitle_zh() {
		return title_zh;
	}

	public void setTitle_zh(String title_zh) {
		this.title_zh = title_zh;
	}
}
