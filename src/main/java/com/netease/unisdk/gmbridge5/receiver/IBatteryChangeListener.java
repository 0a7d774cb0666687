package com.netease.unisdk.gmbridge5.receiver;

import com.netease.unisdk.gmbridge5.device.BatteryInfo;

public interface IBatteryChangeListener {
    void onBatteryChanged(BatteryInfo info);
}
