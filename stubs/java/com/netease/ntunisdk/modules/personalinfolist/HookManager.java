// Stand-in for the UniSDK privacy-hook module's HookManager (the maker's, not available here): it
// passes each guarded call straight to the platform.
package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

public class HookManager {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The app the personal-info module reports for. */
    static Context getContext() {
        return appContext;
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static Cursor queryContentResolver(ContentResolver resolver, Uri uri, String[] projection, String selection,
                                              String[] selectionArgs, String sortOrder) {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static boolean registerSensorListener(SensorManager manager, SensorEventListener listener, Sensor sensor, int delay) {
        return manager.registerListener(listener, sensor, delay);
    }
}
