package com.netease.unisdk.gmbridge5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.netease.unisdk.gmbridge5.device.BatteryInfo;

/** Reads the battery's level (percent) and status from ACTION_BATTERY_CHANGED. */
public class BatteryReceiver extends BroadcastReceiver {
    private final IBatteryChangeListener mListener;

    public BatteryReceiver(IBatteryChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        BatteryInfo info = new BatteryInfo();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        info.batteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        info.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (mListener != null) {
            mListener.onBatteryChanged(info);
        }
    }
}
