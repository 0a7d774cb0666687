/*
 * Flat holder that toJson turns into one JSON object, adding a fixed "os":"android"; the battery
 * fields default to the same unknown values as BatteryInfo.
 */
package com.netease.unisdk.gmbridge5.device;

import org.json.JSONException;
import org.json.JSONObject;

/** What the page's csa/info asks for: the device, the app, the network and the battery. */
public class DeviceInfo {
    public String model = "";
    public String osVersion = "";
    public String appVersion = "";
    public String language = "";
    public String network = "";
    /**
     * Pixels, 0 until set.
     */
    public int screenWidth;
    public int screenHeight;
    public int batteryLevel = -1;
    public int batteryStatus = 1;

    public String toJson() {
        JSONObject json = new JSONObject();
        // With a literal key and only string or int values put does not throw here; a failure
        // would still return the fields put so far.
        try {
            json.put("model", model);
            json.put("os", "android");
            json.put("osVersion", osVersion);
            json.put("appVersion", appVersion);
            json.put("language", language);
            json.put("network", network);
            json.put("screenWidth", screenWidth);
            json.put("screenHeight", screenHeight);
            json.put("batteryLevel", batteryLevel);
            json.put("batteryStatus", batteryStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
