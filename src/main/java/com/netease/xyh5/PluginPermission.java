/*
 * Requests one Android runtime permission at a time for the host activity and reports the answer
 * to the page through the plugin that the Client activity returns from getPlugin.
 * aquairePermission builds a one-item list. initPermission then drops the permission if it is
 * already granted and counts each attempt in preferences. reqPermission shows an explanation
 * dialog for permissions that have text in permissionsConf, then calls
 * ActivityCompat.requestPermissions. The activity passes the system answer to
 * onRequestPermissionsResult. For code 1001 it sends the result to the page, and for code 1110 it
 * chains a phone-state request after storage. onCreate must run first, because it stores the
 * activity that every other method uses.
 */
package com.netease.xyh5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *         插件-权限管理
 */
public class PluginPermission implements IPlugin {

    /**
     * Default request code, and the only one whose results are forwarded to the page with the
     * permission and grant data.
     */
    private final int mRequestCode = 1001;
    private Activity context;
    public static final String TAG = "Permission";
    private List<String> mPermissionList;
    /**
     * Maps a permission name to the text shown in its confirmation dialog; initPermission rebuilds
     * it on every request.
     */
    private HashMap<String, String> permissionsConf = new HashMap<>();

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        context = activity;
        mPermissionList = null;
        permissions = null;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A ClassCastException when the activity is not a Client, or any exception from the page
        // bridge, lands in the catch below and skips resetting the preference flag.
        try {
            Client client = (Client) context;
            PluginEgret pluginEgret = (PluginEgret) client.getPlugin("Egret");
            // Android delivers empty arrays when a request is cancelled, and that case is reported
            // to the page as a failure with an empty JSON object.
            if(permissions == null || permissions.length == 0) {
                pluginEgret.sendToJS("onRequestPermissionsResultFailed", "{}");
            } else {
                if(grantResults == null || grantResults.length == 0) {
                    pluginEgret.sendToJS("onRequestPermissionsResultFailed", "{}");
                } else {
                    // Only index 0 is read, because reqPermission asks for a single permission per
                    // request; a grant sends grantResult 0 (PERMISSION_GRANTED) and a denial sends
                    // -1.
                    if(mRequestCode == requestCode){
                        // 发送事件给JS，判断权限结果, hasPerimission返回
                        JSONObject data = new JSONObject();
                        data.put("permission", permissions[0]);
                        data.put("grantResult", grantResults[0]);
                        pluginEgret.sendToJS("onRequestPermissionsResult", data.toString());
                    } else if(requestCode == 1110) {
                        // write_ext_store 权限申请返回后，自动申请设备信息权限
                        if(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                            aquairePermission(Manifest.permission.READ_PHONE_STATE, 1110);
                        }
                    }
                }
            }

            // Reached after every outcome that throws nothing, and clears REQUEST_PERMISSION in
            // GENERIC_PREFERENCES; apply writes asynchronously.
            SharedPreferences generic_prefs = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = generic_prefs.edit();
            editor.putBoolean("REQUEST_PERMISSION", false);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission (context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void aquairePermission(String permission) {
        // Uses mRequestCode (1001), so the answer is forwarded to the page.
        aquairePermission(permission, mRequestCode);
    }

    public void aquairePermission(String permission, final int code) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Runtime permission requests do not exist below API 23, so this returns without asking
        // and onRequestPermissionsResult is never called.
        if (currentapiVersion < android.os.Build.VERSION_CODES.M) {
            return;
        }

        // Both lists are replaced on each call, so a dialog from an earlier call still works on
        // the list it captured in reqPermission.
        mPermissionList = new ArrayList<>();
        permissions = new ArrayList<>();
        permissions.add(permission);
        initPermission();
        reqPermission(code);
    }

    private void reqPermission(int requestCode) {
        // Only the first pending permission is requested; because aquairePermission adds exactly
        // one name, the list never holds more than one.
        if(mPermissionList != null && mPermissionList.size() > 0) {
            final String permission = mPermissionList.get(0);

            // The dialog only delays the system prompt, since both buttons remove the entry and
            // send the same request.
            if(permissionsConf.containsKey(permission)) {
                MakeSureDialog dlg = new MakeSureDialog(
                    context,
                    permissionsConf.get(permission),
                    null,
                    "确定",
                    false
                );
                // This captures the current list, so the listener removes from the list that
                // existed when the dialog was built, even if a later call has replaced
                // mPermissionList.
                final List<String> permissionList = mPermissionList;
                dlg.setDialogClickListener(new MakeSureDialog.onClickListener() {
                    @Override
                    public void onPositiveClick() {
                        permissionList.remove(0);
                        ActivityCompat.requestPermissions(
                            context,
                            new String[]{permission},
                            requestCode
                        );
                        Log.d("Egret Launcher", "确认");
                    }

                    @Override
                    public void onNegativeClick() {
                        permissionList.remove(0);
                        ActivityCompat.requestPermissions(
                            context,
                            new String[]{permission},
                            requestCode
                        );
                        Log.d("Egret Launcher", "取消");
                    }
                });
                dlg.show(true);
            } else {
                // A permission with no dialog text is requested straight away.
                mPermissionList.remove(0);
                ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
            }
        }
    }

    /**
     * Names asked for by the current aquairePermission call; onCreate sets this to null, so
     * initPermission must only run after aquairePermission has filled it.
     */
    private List<String> permissions;

    private void initPermission(){
        mPermissionList.clear();
        permissionsConf.clear();
        permissionsConf.put(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "请求权限：游戏请求访问您的照片、媒体内容和文件权限，仅用于游戏数据的传输与存储。"
        );
        permissionsConf.put(
            Manifest.permission.READ_PHONE_STATE,
            "请求权限：游戏请求获取您的设备信息，用于为您提供更好的游戏服务。"
        );

        // 记录每个未授予权限的申请次数
        for(int i = 0;i < permissions.size();i++){
            String permission = permissions.get(i);
            // A permission that is already granted is skipped. Each missing one increments its
            // counter in Xyh5PrefsFile, keyed by permission name, so a third attempt stores 3.
            // commit writes this synchronously before the request goes out.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                SharedPreferences prefs = context.getSharedPreferences("Xyh5PrefsFile", Context.MODE_PRIVATE);
                long count = prefs.getLong(permission, 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(permission, count + 1);
                editor.commit();
                mPermissionList.add(permission);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {

    }


    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }


    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }


    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }
}
