/*
 * Builds a DeviceInfo from Build, the package manager, the default locale, UniSdkUtils' network
 * type and the display metrics; the battery fields keep their unknown defaults.
 */
package com.netease.unisdk.gmbridge5.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Locale;

public class DeviceUtil {
    /** The device as it is now; the battery is left unknown (the page's activity knows it). */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        // Manufacturer and model joined by one space.
        info.model = Build.MANUFACTURER + " " + Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        try {
            // A missing package info gives an empty version rather than failing the whole
            // snapshot.
            info.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            info.appVersion = "";
        }
        info.language = Locale.getDefault().toLanguageTag();
        info.network = UniSdkUtils.ntGetNetworktype(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        return info;
    }
}
