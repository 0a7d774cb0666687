package com.netease.unisdk.gmbridge5.imgupload;

/**
 * Called on the main thread; callback is passed through from UploadInfo.
 */
public interface IUploadFinishListener {
    /** result: the server's answer, or null when there was no image to upload. */
    void onFinish(String result, String callback);
}
