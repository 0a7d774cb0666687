/*
 * Battery snapshot whose defaults mean unknown: level -1 and status 1,
 * BatteryManager.BATTERY_STATUS_UNKNOWN; toString serves logging.
 */
package com.netease.unisdk.gmbridge5.device;

/** batteryLevel in percent (-1 unknown); batteryStatus as BatteryManager.BATTERY_STATUS_*. */
public class BatteryInfo {
    public int batteryLevel = -1;
    public int batteryStatus = 1;

    @Override
    public String toString() {
        return "BatteryInfo{batteryLevel=" + batteryLevel + ", batteryStatus=" + batteryStatus + "}";
    }
}
