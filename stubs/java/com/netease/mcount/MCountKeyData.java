// Stand-in for the maker's MCount SDK key data (not available here): with no collector to send to,
// it logs the collector hosts of an app key and channel, and the HTTP DNS entry host, anycast IP and host name.
package com.netease.mcount;

import android.util.Log;

public class MCountKeyData {
    public MCountKeyData(String appKey, String channel, String host, String backupHost) {
        register(new String[]{appKey, channel, host, backupHost});
    }

    public MCountKeyData(String dnsEntryHost, String anycastIp, String anycastHostName) {
        register(new String[]{dnsEntryHost, anycastIp, anycastHostName});
    }

    private static void register(String[] data) {
        Log.d("MCount", "key data " + String.join(", ", data));
    }
}
