// Stand-in for the downloader SDK's listener proxy (the maker's, not available here): the count
// of files the current task really downloads.
package com.netease.download.listener;

public class DownloadListenerProxy {
    public static int mTotalFileCount;

    public static int getmTotalFileCount() {
        return mTotalFileCount;
    }
}
