// Stand-in for the maker's MCount analytics SDK (not available here): one agent per app key and
// channel keeps its settings, basic info and transaction, and writes each event to the log
// instead of sending it to the collector.
package com.netease.mcount;

import android.content.Context;
import android.util.Log;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MCountAgent {
    private static final String TAG = "MCount";
    private static final Map<String, MCountAgent> agents = new HashMap<>();

    private final String appKey;
    private boolean debug;
    private String subAppKey;
    private String appChannel;
    private String loginChannel;
    private final HashMap<String, Object> basicInfo = new HashMap<>();
    private String transactionId;

    private MCountAgent(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized MCountAgent getInstance(String appKey, String channel) {
        String key = appKey + "/" + channel;
        MCountAgent agent = agents.get(key);
        if (agent == null) {
            agent = new MCountAgent(appKey);
            agents.put(key, agent);
        }
        return agent;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    /** Mapping files are plain text here, encrypted or not. */
    public void setMapFileEncryptInDebug(boolean encrypt) {
    }

    public void setSubAppKey(String subAppKey) {
        this.subAppKey = subAppKey;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void init(Context context, int mode, String configAsset) {
        Log.i(TAG, appKey + " init: " + subAppKey + ", " + appChannel + ", " + loginChannel + ", " + configAsset);
    }

    public synchronized void setBasicEventInfoMap(HashMap<String, Object> info) {
        basicInfo.clear();
        if (info != null) {
            basicInfo.putAll(info);
        }
    }

    public synchronized void clearCurrentTransactionId() {
        transactionId = null;
    }

    public synchronized void startTransaction(Context context) {
        transactionId = UUID.randomUUID().toString();
    }

    public synchronized String getCurrentTransactionId() {
        return transactionId;
    }

    public synchronized void logEvent(Context context, String event, HashMap<String, Object> properties) {
        Log.i(TAG, appKey + " event " + event + " " + properties + " " + basicInfo + " tx=" + transactionId);
    }

    public void logPageSwitch(Context context, String page) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("page_name", page);
        logEvent(context, "page_switch", properties);
    }

    /** Clicks in a popup are not traced one by one here: the popup is noted once. */
    public void hookPopupWindowViewsClicked(PopupWindow popupWindow) {
        if (debug) {
            Log.d(TAG, appKey + " popup " + popupWindow);
        }
    }
}
