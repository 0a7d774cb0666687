/*
 * Builds a JSON permission request and passes it as a string to SdkMgr.ntExtendFunc; both
 * requestPermission overloads share build and send, and handleRequestResult reads the answer.
 */
package com.netease.ntunisdk.piclib.utils;

import android.app.Activity;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过权限通道 netease_permission_kit 申请权限（与 RequestAudioPermission 的请求相同），结果以 requestPermission 回到 pic_edit
 */
public class PermissionRequest {

    public static void requestPermission(Activity activity, int requestCode, String[] permissions, String positiveText,
                                         String negativeText, String firstText, String gotoSettingReason) throws JSONException {
        send(activity, build(requestCode, permissions, positiveText, negativeText, firstText, gotoSettingReason));
    }

    /**
     * extraKey/extraValue 随结果原样带回
     */
    public static void requestPermission(Activity activity, int requestCode, String[] permissions, String positiveText,
                                         String negativeText, String firstText, String gotoSettingReason,
                                         String extraKey, boolean extraValue) throws JSONException {
        JSONObject request = build(requestCode, permissions, positiveText, negativeText, firstText, gotoSettingReason);
        // Added after the base fields, so an extraKey equal to one of them replaces that field.
        request.put(extraKey, extraValue);
        send(activity, request);
    }

    /**
     * 结果 "0" 为已授权，"-1" 拒绝，"-2" 拒绝且不再询问
     */
    public static boolean handleRequestResult(JSONObject result) {
        // optString gives "" for a missing key, so a missing result counts as not granted.
        return "0".equals(result.optString("result"));
    }

    private static JSONObject build(int requestCode, String[] permissions, String positiveText, String negativeText,
                                    String firstText, String gotoSettingReason) throws JSONException {
        JSONObject extInfo = new JSONObject();
        extInfo.put("methodId", "requestPermission");
        extInfo.put("channel", "netease_permission_kit");
        extInfo.put("requestChannel", "pic_edit");
        extInfo.put("requestCode", requestCode);
        // The array becomes a JSON array of the names in the same order.
        extInfo.put("permissionName", new JSONArray(permissions));
        // org.json drops a key whose put value is null, so a null text leaves that field out of
        // the request.
        extInfo.put("positiveText", positiveText);
        extInfo.put("negativeText", negativeText);
        extInfo.put("firstText", firstText);
        extInfo.put("isCallGame", true);
        extInfo.put("shouldRetry", false);
        extInfo.put("gotoSetting", true);
        extInfo.put("gotoSettingReason", gotoSettingReason);
        return extInfo;
    }

    private static void send(Activity activity, JSONObject request) {
        SdkMgr.getInst().ntExtendFunc(request.toString(), activity);
    }
}
