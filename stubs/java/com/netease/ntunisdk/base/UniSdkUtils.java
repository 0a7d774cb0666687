// Stand-in for the UniSDK host's utilities (the maker's SDK, not available here): logging and the
// device facts the game reports, read from the platform.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class UniSdkUtils {
    /** Debug builds print stack traces; this build is not one. */
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** True on the SDK's emulator images, read from the build's names. */
    public static boolean isEmulator(Context context) {
        String all = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.HARDWARE + " " + Build.PRODUCT).toLowerCase();
        return all.contains("generic") || all.contains("emulator") || all.contains("goldfish")
                || all.contains("ranchu") || all.contains("sdk_gphone");
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuName() {
        return Build.HARDWARE;
    }

    public static int getCpuCore() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest clock of the first core in MHz, "" where the system does not tell. */
    public static String getCpuMhz() {
        return khzToMhz(readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
    }

    public static String getCurCpuFreq() {
        return khzToMhz(readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
    }

    private static String khzToMhz(String khz) {
        try {
            return String.valueOf(Long.parseLong(khz.trim()) / 1000);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    /** The screen's full size in pixels, width then height. */
    public static int[] getDisplayPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static String ntGetNetworktype(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** Android hides the MAC address from apps since 6.0; this is the value it answers with. */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    public static String getMobileIMSI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileIMEI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's id: Android's ANDROID_ID. */
    public static String getUnisdkDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** An su binary in one of the usual places. */
    public static boolean isDeviceRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
