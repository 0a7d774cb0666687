// Stand-in for the UniSDK host's share request (the maker's SDK, not available here).
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

public class ShareInfo {
    private int shareChannel;
    private String type, title, desc, text, image, link, videoUrl;
    private Bitmap shareThumb;

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setShareThumb(Bitmap shareThumb) {
        this.shareThumb = shareThumb;
    }

    @Override
    public String toString() {
        return "ShareInfo{channel=" + shareChannel + ", type=" + type + ", title=" + title + ", desc=" + desc
                + ", text=" + text + ", image=" + image + ", link=" + link + ", videoUrl=" + videoUrl
                + ", thumb=" + (shareThumb != null) + "}";
    }
}
