/*
 * Asks for the microphone permission through the SDK's extend-function channel instead of calling
 * Android directly. The dialog texts come from string resources, and SDK properties keyed by the
 * two tip constants can replace them. requestPermission packs the texts, the permission name and
 * the request code into one JSON command and passes it to SdkMgr.ntExtendFunc together with the
 * activity. A separate flag in the activity's own preferences records that audio requests are
 * turned off. getAudioPermissionState reads that flag, and disableRequestAudioPermission sets it.
 */
package com.netease.ntunisdk.piclib.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;

import org.json.JSONObject;

public class RequestAudioPermission {

    private static final String TAG = RequestAudioPermission.class.getSimpleName();

    public static final String UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS = "UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS";
    public static final String UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS";
    public static final String DISABLE_REQUEST_AUDIO_PERMISSION = "disable_request_audio_permission";

    /**
     * 请求录音权限
     *
     * @return 是否成功发起权限请求
     */
    public static boolean requestAudioPermission(Activity activity, int requestCode) {
        try {
            String micPermissionTips = activity.getResources().getString(R.string.picedit_need_permission_of_record_audio);
            // The resource text is passed as the fallback value, so a configured property replaces
            // only the first-ask tip.
            micPermissionTips = SdkMgr.getInst().getPropStr(UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS, micPermissionTips);

            String positiveText = activity.getResources().getString(R.string.picedit_camera_ok);
            String negativeText = activity.getResources().getString(R.string.picedit_camera_cancel);

            String rejectMicPermissionTips = activity.getResources().getString(R.string.picedit_need_permission_of_record_audio_tip);
            // This text is sent as gotoSettingReason, so it is the message shown with the offer to
            // open system settings after a refusal.
            rejectMicPermissionTips = SdkMgr.getInst().getPropStr(UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS, rejectMicPermissionTips);

            requestPermission(activity, requestCode, Manifest.permission.RECORD_AUDIO, positiveText, negativeText, micPermissionTips, rejectMicPermissionTips);
            // True only means the command was handed off without an exception. It says nothing
            // about whether the user granted the permission.
            return true;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "requestAudioPermission -> e: " + e);
            return false;
        }
    }

    /**
     * This method throws instead of catching, so each caller chooses how to handle a failure.
     * requestAudioPermission turns any failure into false.
     */
    public static void requestPermission(Activity activity, int requestCode, String permissionName, String positiveText, String negativeText, String firstText, String gotoSettingReason) throws Exception {
        JSONObject extInfo = new JSONObject();
        extInfo.put("methodId", "requestPermission");
        extInfo.put("channel", "netease_permission_kit");
        extInfo.put("requestChannel", "pic_edit");
        // The caller's requestCode travels inside the JSON so the caller can tell which request a
        // result belongs to.
        extInfo.put("requestCode", requestCode);
        extInfo.put("permissionName", permissionName);
        extInfo.put("positiveText", positiveText);
        extInfo.put("negativeText", negativeText);
        extInfo.put("firstText", firstText);
        extInfo.put("isCallGame", true);// 确认框中文案是否是给游戏方调用使用的
        extInfo.put("shouldRetry", false);
        extInfo.put("gotoSetting", true);// 被拒绝之后是否跳转系统设置里面开启
        extInfo.put("gotoSettingReason", gotoSettingReason);// 跳转系统设置开启时展示的文案
        SdkMgr.getInst().ntExtendFunc(extInfo.toString(), activity);
    }

    public static boolean getAudioPermissionState(Activity activity) {
        // This returns true only after disableRequestAudioPermission has run, and false by
        // default. getPreferences keys the file by activity class, so a flag set from one activity
        // class is not seen from another.
        return activity.getPreferences(Context.MODE_PRIVATE).getBoolean(DISABLE_REQUEST_AUDIO_PERMISSION, false);
    }

    public static void disableRequestAudioPermission(Activity activity) {
        try {
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(DISABLE_REQUEST_AUDIO_PERMISSION, true);
            // apply writes to disk asynchronously, but the in-memory preferences show true at
            // once.
            editor.apply();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "disableRequestAudioPermission -> e: " + e);
        }
    }
}
