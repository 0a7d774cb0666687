// Stand-in for the downloader SDK's task (the maker's, not available here): its parameters and
// the counts, sizes, times and per-address maps the download fills in. Map keys are CDN addresses
// (see util.Util); times are in ms.
package com.netease.download.downloader;

import java.util.HashMap;

import org.json.JSONArray;

public class TaskHandle {
    public String mSessionid = "", mNtesOrbitId = "", mDownloadId = "", mType = "", mChannel1 = "", mLogTest = "";
    public int mNetworkLost, mNetworkSwitch, mThreadnum, mOverSea, mStatus;
    public boolean mWifiOnly, mRenew, mMergeMode, mIsHttpdns, mRemoveIp;
    public long mMergeSpace, mMergeMax, mTaskAllSizes, mTaskMergeAllSizes, mTaskCurTimeDownloadSizes,
            mTaskDownloadFileVerifySizes, mTaskDownloadMergeFileVerifySizes;
    public double mMergeRate;
    public int mTaskFileSuccessCount, mTaskFileHasSuccessCount, mCoreCount, mCoreSuccessCount, mCoreFailCount,
            mCoreVerifySuccessCount, mCoreVerifyFailCount, mCoreMergeFileCount, mCoreMergeFileVerifySuccessCount,
            mCoreMergeFileVerifyFailCount;
    public long mTimeToStartTask, mTimeToEndTask, mTimeToStartHTTPDNS, mTimeToFinishHTTPDNS, mTimeToStartParseParams,
            mTimeToFinishParseParams, mHttpFailCount, mTaskFailCancelCodeCount;
    public final HashMap<String, JSONArray> mChannelDnsIpMap = new HashMap<>(), mChannelHttpdnsIpMap = new HashMap<>(),
            mChannelSpeedMap = new HashMap<>(), mRemoveIpsMap = new HashMap<>();
    public final HashMap<String, Long> mChannelDnsCostTimeMap = new HashMap<>(), mChannelDownloadCostTimeMap = new HashMap<>();
    public final HashMap<Integer, Long> mTaskFailCodeMap = new HashMap<>(), mHttpFailMap = new HashMap<>();
    public final HashMap<Integer, JSONArray> mTaskFailFileInfoMap = new HashMap<>(), mHttpFailFileNameMap = new HashMap<>();

    public String getSessionid() { return mSessionid; }
    public String getNtesOrbitId() { return mNtesOrbitId; }
    public int getNetworkLost() { return mNetworkLost; }
    public int getNetworkSwitch() { return mNetworkSwitch; }
    public int getThreadnum() { return mThreadnum; }
    public String getDownloadId() { return mDownloadId; }
    public boolean isWifiOnly() { return mWifiOnly; }
    public int getOverSea() { return mOverSea; }
    public boolean isRenew() { return mRenew; }
    public boolean isMergeMode() { return mMergeMode; }
    public long getMergeSpace() { return mMergeSpace; }
    public long getMergeMax() { return mMergeMax; }
    public double getMergeRate() { return mMergeRate; }
    public String getType() { return mType; }
    public long getTaskAllSizes() { return mTaskAllSizes; }
    public String getChannel1() { return mChannel1; }
    public int getStatus() { return mStatus; }
    public String getLogTest() { return mLogTest; }
    public boolean isIsHttpdns() { return mIsHttpdns; }
    public boolean isRemoveIp() { return mRemoveIp; }
    public HashMap<String, JSONArray> getChannelDnsIpMap() { return mChannelDnsIpMap; }
    public HashMap<String, JSONArray> getChannelHttpdnsIpMap() { return mChannelHttpdnsIpMap; }
    public HashMap<String, JSONArray> getChannelSpeedMap() { return mChannelSpeedMap; }
    public HashMap<String, JSONArray> getRemoveIpsMap() { return mRemoveIpsMap; }
    public HashMap<String, Long> getChannelDnsCostTimeMap() { return mChannelDnsCostTimeMap; }
    public HashMap<String, Long> getChannelDownloadCostTimeMap() { return mChannelDownloadCostTimeMap; }
    public HashMap<Integer, Long> getTaskFailCodeMap() { return mTaskFailCodeMap; }
    public HashMap<Integer, Long> getHttpFailMap() { return mHttpFailMap; }
    public HashMap<Integer, JSONArray> getTaskFailFileInfoMap() { return mTaskFailFileInfoMap; }
    public HashMap<Integer, JSONArray> getHttpFailFileNameMap() { return mHttpFailFileNameMap; }
    public int getTaskFileSuccessCount() { return mTaskFileSuccessCount; }
    public int getTaskFileHasSuccessCount() { return mTaskFileHasSuccessCount; }
    public int getTaskFileEnterDownloadProcessCoreCount() { return mCoreCount; }
    public int getTaskFileEnterDownloadProcessCoreSuccessCount() { return mCoreSuccessCount; }
    public int getTaskFileEnterDownloadProcessCoreFailCount() { return mCoreFailCount; }
    public int getTaskFileEnterDownloadProcessCoreVerifySuccessCount() { return mCoreVerifySuccessCount; }
    public int getTaskFileEnterDownloadProcessCoreVerifyFailCount() { return mCoreVerifyFailCount; }
    public int getTaskFileEnterDownloadProcessCoreMergeFileCount() { return mCoreMergeFileCount; }
    public int getTaskFileEnterDownloadProcessCoreMergeFileVerifySuccessCount() { return mCoreMergeFileVerifySuccessCount; }
    public int getTaskFileEnterDownloadProcessCoreMergeFileVerifyFailCount() { return mCoreMergeFileVerifyFailCount; }
    public long getTaskMergeAllSizes() { return mTaskMergeAllSizes; }
    public long getTaskCurTimeDownloadSizes() { return mTaskCurTimeDownloadSizes; }
    public long getTaskDownloadFileVerifySizes() { return mTaskDownloadFileVerifySizes; }
    public long getTaskDownloadMergeFileVerifySizes() { return mTaskDownloadMergeFileVerifySizes; }
    public long getTimeToStartTask() { return mTimeToStartTask; }
    public long getTimeToEndTask() { return mTimeToEndTask; }
    public long getTimeToStartHTTPDNS() { return mTimeToStartHTTPDNS; }
    public long getTimeToFinishHTTPDNS() { return mTimeToFinishHTTPDNS; }
    public long getTimeToStartParseParams() { return mTimeToStartParseParams; }
    public long getTimeToFinishParseParams() { return mTimeToFinishParseParams; }
    public long getHttpFailCount() { return mHttpFailCount; }
    public long getTaskFailCancelCodeCount() { return mTaskFailCancelCodeCount; }
}
