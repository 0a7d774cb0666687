/*
 * Registers an "extend" channel that gives its work to ExtendFuncManager: init sets up that
 * manager, a hotspot receiver and NetworkCardInfo, and activity results, resume, restart and
 * create are forwarded to the manager, ExtendStartupRecord or ModulesManager. Login is a local
 * stub that sets fixed uid and session values and reports success. Each extendFunc variant
 * dispatches only when the request's channel is empty or matches this channel, and answers a JSON
 * error with UNKNOWN_ERROR through extendFuncCall once the channel is known.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkExtend extends SdkBase {
    private static final String TAG = "SdkExtend";
    private static final String CHANNEL = "extend";
    private static final String SDK_VERSION = "1.1.4";

    public SdkExtend(Context context) {
        super(context);
        // Marks this as a second channel without payment, so it adds functions next to the main
        // channel.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Share is turned on in init and not in the constructor; specialShareChannel below picks
        // which shares this channel claims.
        setFeature("FEATURE_HAS_SHARE", true);

        UniSdkUtils.d(TAG, "init...");

        // init ExtendFuncManager
        ExtendFuncManager.getInstance().init(this);

        // Uses myCtx, so it must run after the base constructor has set the context.
        HotspotInfo.getInstance().registerReceiver(myCtx);

        NetworkCardInfo.getInstance().setSdkExtend(this);

        listener.finishInit(0);
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {
        // Fixed values; after this getLoginUid and getLoginSession return them instead of the
        // empty uid and "not_login".
        setPropStr("UIN", "SdkExtendUid");
        setPropStr("SESSION", "SdkExtendSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Claims only shares whose channel equals 308, and returns "" for every other share.
        return shareInfo.getShareChannel() == 308 ? getChannel() : "";
    }

    @Override
    public void share(ShareInfo shareInfo) {
    }

    @Override
    public void sdkOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
        ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
    }

    @Override
    public void sdkOnResume() {
        // The startup record is rewritten before the manager's resume handling runs.
        ExtendStartupRecord.rewrite();
        ExtendFuncManager.getInstance().onResume(this, myCtx);
    }

    @Override
    public void sdkOnRestart() {
        ExtendStartupRecord.onRestart();
    }

    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
        // ModulesManager is set up with the context before its onCreate is called, and module
        // logging is then forced to debug.
        ModulesManager.getInst().init(myCtx);
        ModulesManager.getInst().onCreate(savedInstanceState);
        LogModule.isDebug = true;
    }

    @Override
    public void extendFunc(final String plat) {
        UniSdkUtils.i(TAG, "extendFunc: " + plat);
        String channel = "";
        try {
            JSONObject jsonObject = new JSONObject(plat);

            String methodId = jsonObject.optString("methodId");
            // extendFunc的渠道标识校验
            channel = jsonObject.optString("channel");
            // Requests naming another channel are ignored without a reply; the match ignores case,
            // so "EXTEND" also counts.
            if (TextUtils.isEmpty(channel) || getChannel().equalsIgnoreCase(channel)) {
                // 执行extendFunc
                ExtendFuncManager.getInstance().extendFunc(methodId, jsonObject, this, myCtx);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:"+e.getMessage());
            // channel is set only after the request parsed, so a reply is sent only when the
            // failure came from dispatch; it echoes the request with respCode and respMsg added.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jsonObj = new JSONObject(plat);
                    jsonObj.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    jsonObj.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(jsonObj.toString());
                } catch (JSONException exception) {
                }
            }
        }
    }

    @Override
    public void extendFunc(final String plat, final Object... obj) {
        // Same routing as the single-argument version, but the extra objects are passed on to the
        // manager as they are.
        UniSdkUtils.i(TAG, "extendFunc: " + plat + ", " + Arrays.toString(obj));
        String channel = "";
        try {
            JSONObject jsonObject = new JSONObject(plat);
            String methodId = jsonObject.optString("methodId");
            // extendFunc的渠道标识校验
            channel = jsonObject.optString("channel");
            if (TextUtils.isEmpty(channel) || getChannel().equalsIgnoreCase(channel)) {
                // 执行extendFunc
                ExtendFuncManager.getInstance().extendFunc(methodId, jsonObject, this, myCtx, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:"+e.getMessage());
            // As in the single-argument version, a parse failure of plat leaves channel empty and
            // sends no reply.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jsonObj = new JSONObject(plat);
                    jsonObj.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    jsonObj.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(jsonObj.toString());
                } catch (JSONException exception) {
                }
            }
        }
    }

}
