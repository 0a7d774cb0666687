// Stand-in for the UniSDK host's plugin base (the maker's SDK, not available here): each channel
// plugin extends it; the instance that SdkMgr.getInst() returns is also the game's facade.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class SdkBase {
    protected Context myCtx;
    private final Map<String, String> props = new ConcurrentHashMap<>();
    private final Set<String> features = ConcurrentHashMap.newKeySet();

    public SdkBase(Context context) {
        myCtx = context;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract String getChannel();

    protected abstract String getUniSDKVersion();

    /** The game ends: the plugin lets go of what it holds. */
    public void exit() {
    }

    /** The game shows or hides the channel's floating button. */
    public void ntSetFloatBtnVisible(boolean visible) {
    }

    public void extendFunc(String json) {
    }

    public void extendFunc(String json, Object... objs) {
        extendFunc(json);
    }

    /** True when the channel shows its own exit view and answers with exitDone. */
    public boolean openExitView() {
        return false;
    }

    /** The channel name that handles this share, or "" when this plugin does not. */
    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public void share(ShareInfo shareInfo) {
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ---- props and features: a plugin's own values first, then the host's ----

    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    /** Null when neither this plugin nor the host holds the key. */
    public String getPropStr(String key) {
        String value = props.get(key);
        SdkBase host = SdkMgr.getInst();
        return value == null && host != null && host != this ? host.getPropStr(key) : value;
    }

    public String getPropStr(String key, String defValue) {
        String value = getPropStr(key);
        return value == null ? defValue : value;
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public int getPropInt(String key, int defValue) {
        try {
            return Integer.parseInt(getPropStr(key).trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    boolean hasOwnProp(String key) {
        return props.containsKey(key);
    }

    public void setFeature(String name, boolean enable) {
        if (enable) {
            features.add(name);
        } else {
            features.remove(name);
        }
    }

    /** A feature that the host or any loaded plugin has set. */
    public boolean hasFeature(String name) {
        for (SdkBase sdk : SdkMgr.all()) {
            if (sdk.features.contains(name)) {
                return true;
            }
        }
        return false;
    }

    boolean hasOwnFeature(String name) {
        return features.contains(name);
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void resetCommonProp() {
        for (String key : new String[]{"UIN", "SESSION", "USR_NAME", "LOGIN_STAT"}) {
            setPropStr(key, null);
        }
    }

    public String getUdid() {
        return SdkMgr.getUdid();
    }

    /** UniSDK names Android "ad". */
    public String getPlatform() {
        return "ad";
    }

    /** A record for the SDK's data server, which is not rebuilt here: it goes to the log. */
    public void DRPF(String json) {
        UniSdkUtils.i("UniSDK DRPF", json);
    }

    // ---- the channel's account, pay and client-log records ----

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    /** A user-info prop (USERINFO_*), "" when unset. */
    public String getUserInfo(String key) {
        return getPropStr(key, "");
    }

    /** An extra field of the login check with the game's server, kept as the prop JF_SAUTH_<name>. */
    public void setJFSauth(String name, String value, boolean needCallback) {
        setPropStr("JF_SAUTH_" + name, value);
    }

    /** The channel's extras for the game's pay server, which the host sends with each order. */
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        return new HashMap<>();
    }

    /** A record of the channel's step for the SDK's client log, which is not rebuilt here: it goes to the log. */
    public void saveClientLog(OrderInfo orderInfo, String extraJson) {
        UniSdkUtils.i("UniSDK client log", (orderInfo == null ? "" : orderInfo.getOrderId() + " ") + extraJson);
    }

    // ---- config values and versions ----

    /** Takes the plugin's own keys from the game's config (the host calls it at init). */
    protected void doSepcialConfigVal(JSONObject config) {
    }

    /** Copies key from the config into this plugin's props, where the config has it. */
    protected void doConfigVal(JSONObject config, String key) {
        if (config != null && config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    public String getSDKVersion() {
        return getUniSDKVersion();
    }

    /** The channel the app is published on. */
    public String getAppChannel() {
        return getPropStr("APP_CHANNEL", getChannel());
    }

    // ---- the plugin's answers, handed on to the game ----

    public void loginDone(int code) {
        SdkMgr.loginDone(code);
    }

    public void logoutDone(int code) {
        SdkMgr.listener().logoutDone(code);
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        SdkMgr.listener().orderCheckDone(orderInfo);
    }

    public void exitDone() {
        SdkMgr.listener().exitDone();
    }

    public void extendFuncCall(String json) {
        SdkMgr.listener().onExtendFuncCall(json);
    }

    // ---- the game's calls, routed by the host ----

    public void ntLogin() {
        SdkMgr.getInst().login();
    }

    public void ntLogout() {
        SdkMgr.getInst().logout();
    }

    public void ntOpenManager() {
        SdkMgr.getInst().openManager();
    }

    public void ntUpLoadUserInfo() {
        SdkMgr.getInst().upLoadUserInfo();
    }

    public void ntCheckOrder(OrderInfo orderInfo) {
        UniSdkUtils.i("UniSDK SdkMgr", "order " + orderInfo.getOrderId() + ", pay extras for the game's pay server: "
                + new JSONObject(SdkMgr.getInst().getJfPaylMap(orderInfo)));
        SdkMgr.getInst().checkOrder(orderInfo);
    }

    public boolean ntOpenExitView() {
        return SdkMgr.getInst().openExitView();
    }

    public void ntExtendFunc(String json) {
        SdkMgr.route(json, null);
    }

    public void ntExtendFunc(String json, Object... objs) {
        SdkMgr.route(json, objs);
    }

    public boolean ntHasPlatform(String platform) {
        return SdkMgr.hasSharePlatform(platform);
    }

    public void ntShare(ShareInfo shareInfo) {
        SdkMgr.share(shareInfo);
    }
}
