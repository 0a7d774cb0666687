// Stand-in for the downloader SDK's init values (the maker's, not available here): what the game
// gives at init, and the device facts read from the platform.
package com.netease.download.downloader;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

public class DownloadInitInfo {
    private static final DownloadInitInfo instance = new DownloadInitInfo();
    public Context mContext;
    public String mTransid = "";
    public String mUdid = "";
    public String mImsi = "";
    public String mAppChannel = "";
    public String mProjectId = "";
    public String mUnisdkVersion = "";
    public String mUnisdkChannelVersion = "";

    public static DownloadInitInfo getInstances() {
        return instance;
    }

    public String getmTransid() { return mTransid; }
    public String getmUdid() { return mUdid; }
    public String getmImsi() { return mImsi; }
    public String getmAppChannel() { return mAppChannel; }
    public String getProjectId() { return mProjectId; }
    public String getmUnisdkVersion() { return mUnisdkVersion; }
    public String getmUnisdkChannelVersion() { return mUnisdkChannelVersion; }
    public String getmOsName() { return "Android"; }
    public String getmOsVer() { return Build.VERSION.RELEASE; }
    public String getmMobileType() { return Build.MODEL; }
    public String getmTimeZone() { return TimeZone.getDefault().getID(); }
    public String getmAreaZone() { return Locale.getDefault().getCountry(); }
}
