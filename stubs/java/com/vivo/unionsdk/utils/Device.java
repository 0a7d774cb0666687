// Stand-in for the vivo union SDK's device facts (vivo's SDK, not served).
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.vivo.unionsdk.open.IdInfo;

public class Device {
    public static String getProductName() {
        return Build.MODEL;
    }

    /** The advertising ids come from the phone maker's id service, which this device has not: null. */
    public static IdInfo getDeviceAvalidIds(Context context) {
        return null;
    }

    /** "" where the app may not read it. */
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
