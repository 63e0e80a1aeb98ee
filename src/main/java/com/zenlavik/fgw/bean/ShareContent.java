/*
 * Share payload that Gson builds from the page's JSON; a key the JSON leaves out, such as imgUrl,
 * leaves its field null.
 */
package com.zenlavik.fgw.bean;

/**
 * 网页通过 shareApp 传来的分享内容
 */
public class ShareContent {

    private String title;
    private String desc;
    private String link;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
