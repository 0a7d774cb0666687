package com.netease.unisdk.gmbridge5.imgupload;

import com.netease.unisdk.gmbridge5.utils.UriUtil;

/** A page's csa/upload/image request: the image is posted to that address, the answer goes to callback. */
public class UploadInfo {
    public String url;
    public String callback;

    public static UploadInfo obtain(String url) {
        UploadInfo info = new UploadInfo();
        info.url = url;
        info.callback = UriUtil.getQueryParameter(url, "callback");
        return info;
    }

    @Override
    public String toString() {
        return "UploadInfo{url=" + url + ", callback=" + callback + "}";
    }
}
