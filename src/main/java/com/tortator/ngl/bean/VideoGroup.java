/*
 * Holds a numbered group of videos with a name in three languages, and picks the name for the
 * locale code returned for a context.
 */
package com.tortator.ngl.bean;

import android.content.Context;

import com.tortator.ngl.api.CustomLocale;

import java.util.List;

/**
 * @description：聚集详情
 */
public class VideoGroup {
    public int gid;/*主键ID*/
    public List<VideoItem> list;/*播放列表*/
    public  String strName_zh = "";
    public  String strName_ja = "";
    public  String strName = "";

    /**
     * 添加一个视频
     * @param videoitem
     */
    public void addVideoItem(VideoItem videoitem) {
    // list has no initial value, so setList must run first or this method and getCount throw a
    // NullPointerException.
    this.list.add(videoitem);
    }

    public int getGid () {
    return gid;
    }

    public void setGid(int gid) {
    this.gid = gid;
    }

    public String getStrName(Context ctx) {
    String lauguange = CustomLocale.getLocale(ctx);
    // zh returns strName_zh, ja returns strName_ja, and any other code falls back to strName.
    if (lauguange.equals("zh"))
    return strName_zh;
    else if (lauguange.equals("ja"))
    return strName_ja;
    else
    return strName;
    }
    public List<VideoItem> getList() {
    return list;
    }

    public void setList(List<VideoItem> mItems) {
    this.list = mItems;
    }

    //返回集合大小
    public int getCount() {
        return list.size();
    }
}
