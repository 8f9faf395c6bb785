/*
 * Stand-in for Baidu Frontia's com.baidu.frontia.api.FrontiaSocialShareContent (not served by any
 * registry): the text of a share.
 */
package com.baidu.frontia.api;

public class FrontiaSocialShareContent {
    private String title;
    private String content;
    private String linkUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public String toString() {
        return "title=" + title + " content=" + content + " link=" + linkUrl;
    }
}
