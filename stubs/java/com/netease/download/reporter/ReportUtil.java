// Stand-in for the downloader SDK's device facts for the report (the maker's, not available
// here), read from the platform.
package com.netease.download.reporter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.netease.download.downloader.DownloadInitInfo;

import java.io.BufferedReader;
import java.io.FileReader;

public class ReportUtil {
    private static final ReportUtil instance = new ReportUtil();

    public static ReportUtil getInstances() {
        return instance;
    }

    public String getCpuModel() {
        return Build.HARDWARE;
    }

    /** The first core's top clock in kHz, or "" where the system does not tell. */
    public String getCpuClockspeed() {
        try (BufferedReader in = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return in.readLine().trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** "wifi", "mobile", "other", or "none" without a connected network. */
    public String getNetworkType() {
        NetworkInfo info = ((ConnectivityManager) DownloadInitInfo.getInstances().mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI ? "wifi" : type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    /** The Wi-Fi signal in dBm, or 0 off Wi-Fi. */
    public int getNetworkSignal() {
        if (!"wifi".equals(getNetworkType())) {
            return 0;
        }
        return ((WifiManager) DownloadInitInfo.getInstances().mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi();
    }
}
