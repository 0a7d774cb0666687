/*
 * Reads the host package's name, version code and name, target SDK and label from the
 * PackageManager once, at construction. When a lookup throws, its fields get fallback values:
 * empty strings and target SDK 28.
 */
package com.netease.mobile.link.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppInfo {

    public final Context context;
    public String packageName;
    public String versionCode;
    private String versionName;
    private String appName;
    private int targetSdkVersion;

    /**
     * An Activity is replaced by its application context before being stored, but the lookups
     * below still use the context passed in. With a null context both lookups throw
     * NullPointerException, which is caught, so the fallback values are used.
     */
    public AppInfo(Context context) {
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            versionCode = String.valueOf(packageInfo.versionCode);
            // String.valueOf turns a null versionName into the text "null", not an empty string.
            versionName = String.valueOf(packageInfo.versionName);
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (Exception exception) {
            packageName = "";
            versionCode = "";
            versionName = "";
            targetSdkVersion = 28;
        }
        try {
            appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception exception) {
            appName = "";
        }
    }
}
