/*
 * Static helpers that read and write boolean flags in the private "Xyh5PrefsFile" shared
 * preferences. They also read the app's first-install and last-update times from the package
 * manager.
 */
package com.netease.xyh5;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

public class XyqUtils {
    private static final String sharedPreferenceName = "Xyh5PrefsFile";

    /**
     * Returns dValue when Key has never been stored.
     */
    public static Boolean getSharedPreferencesBoolean(Context context,String Key,boolean dValue)
    {
        SharedPreferences pre = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
        return pre.getBoolean(Key,dValue);
    }

    public static void  setSharedPreferencesBoolean(Context context,String Key,boolean value)
    {
        SharedPreferences pre = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor kv = pre.edit();
        kv.putBoolean(Key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call sees the new value.
        kv.apply();
    }

    /**
     * Milliseconds since the epoch as PackageInfo reports them, or 0 if the lookup throws.
     */
    public static long getInstallTime(Context context){
        long time = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            time = packageInfo.firstInstallTime;
        }catch (Exception ex){}
        return time;
    }

    /**
     * Same lookup as getInstallTime; also falls back to 0 on any exception.
     */
    public static long getLastUpdateTime(Context context){
        long time = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            time = packageInfo.lastUpdateTime;
        }catch (Exception ex){}
        return time;
    }
}
