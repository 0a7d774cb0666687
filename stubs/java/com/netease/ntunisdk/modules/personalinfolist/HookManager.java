// Stand-in for the UniSDK privacy-hook module's HookManager (the maker's, not available here): the
// calls it wraps go straight to the platform.
package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class HookManager {
    public static boolean registerSensorListener(SensorManager manager, SensorEventListener listener, Sensor sensor, int delay) {
        return manager.registerListener(listener, sensor, delay);
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
