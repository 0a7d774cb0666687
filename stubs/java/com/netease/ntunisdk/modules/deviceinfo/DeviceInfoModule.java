// Stand-in for the maker's UniSDK device-info module (not available here): answers the device
// values asked by methodId from the platform's own calls.
package com.netease.ntunisdk.modules.deviceinfo;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoModule extends BaseModules {
    /** One id for the run of the app, carried by its reports. */
    private final String transId = UUID.randomUUID().toString();

    public DeviceInfoModule(Context context, IModulesCall call) {
        super(context, call);
    }

    @Override
    public String extendFunc(String source, String target, String json, Object... objects) {
        String value;
        try {
            value = value(new JSONObject(json).optString("methodId"));
        } catch (JSONException e) {
            value = null;
        }
        return value == null ? "" : value;
    }

    private String value(String methodId) {
        switch (methodId) {
            case "getUnisdkDeviceId":
                return UniSdkUtils.getUnisdkDeviceId(context);
            case "getImei":
                return UniSdkUtils.getMobileIMEI(context);
            case "getMacAddress":
                return UniSdkUtils.getMacAddress(context);
            case "getLocalIpAddress":
                return localIpAddress();
            case "getUDID":
                return SdkMgr.getInst() == null ? null : SdkMgr.getInst().getUdid();
            case "getTimeZone":
                return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            case "getAreaZone":
                return TimeZone.getDefault().getID();
            case "getTransId":
                return transId;
            default:
                return null;
        }
    }

    /** The first IPv4 address of an interface that is up and not the loopback. */
    private static String localIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            UniSdkUtils.w("DeviceInfoModule", "getLocalIpAddress: " + e);
        }
        return null;
    }

    @Override
    public String getModuleName() {
        return "deviceInfo";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
