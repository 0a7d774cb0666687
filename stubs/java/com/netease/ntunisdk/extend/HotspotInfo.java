// Stand-in for the maker's extend SDK's hotspot watcher (not available here): listens for the
// device's Wi-Fi hotspot turning on and off and keeps its last state.
package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.netease.ntunisdk.base.UniSdkUtils;

public class HotspotInfo {
    private static final HotspotInfo INSTANCE = new HotspotInfo();
    private volatile int state = -1;

    public static HotspotInfo getInstance() {
        return INSTANCE;
    }

    public void registerReceiver(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                state = intent.getIntExtra("wifi_state", -1);
                UniSdkUtils.i("HotspotInfo", "hotspot state: " + state);
            }
        };
        IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        if (Build.VERSION.SDK_INT >= 26) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }
}
