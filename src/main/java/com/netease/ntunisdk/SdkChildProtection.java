/*
 * Acts as a login plugin: when extendFunc reports a login with code 0, it decides from login and
 * real-name properties whether a guardian check is needed, runs it through ChildProtection, and
 * may open a web view whose result comes back through extendFunc. Each outcome reaches
 * onLoginDone, which sends a loginPluginCallback with the code through SdkMgr; failures first
 * reset common props in onLoginFailed. The three fields are shared by openWebView, extendFunc and
 * onWebViewClose, and a ChildProtectionVerify message must arrive before the close event for the
 * close to count as a pass.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.ChildProtection;
import com.netease.ntunisdk.child.protecion.core.Const;
import com.netease.ntunisdk.child.protecion.core.Logger;

import org.json.JSONObject;

public class SdkChildProtection extends SdkBase {
    private static final String TAG = "UniSDK ChildProtection";
    private static final String CHANNEL = "child_protection";
    private static final String SDK_VERSION = "1.0.1";

    /**
     * Set only after the open request is sent; onWebViewClose ignores closes while it is false, so
     * a close with no web view open from here reports nothing.
     */
    private boolean hasOpenWebView = false;
    /**
     * Only 1 counts as a pass, and it is reset to 0 after each handled close so one result is
     * never reused for the next close.
     */
    private int mStatus = 0;// 防沉迷验证默认不成功
    /**
     * Tells onWebViewClose whether a verify message arrived, so it can tell a refusal (code 10)
     * from a close without any answer (code 1).
     */
    private boolean hasReceiveResult = false;

    public SdkChildProtection(Context context) {
        super(context);
        setPropInt("LOGIN_PLUGIN_PRIORITY", 10);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "onInit");
        // 按DEBUG_MODE设置插件日志
        try {
            // Errors from reading the property or setting the logger are swallowed, so init still
            // finishes with 0.
            Logger.setDebug(1 == getPropInt("DEBUG_MODE", 0));
        } catch (Exception e) {
        }
        listener.finishInit(0);
    }

    @Override
    public void extendFunc(final String plat) {
        try {
            UniSdkUtils.d(TAG, "extendFunc：" + plat);
            // Malformed JSON lands in the catch below and no login code is sent back.
            JSONObject jsonObj = new JSONObject(plat);
            String methodId = jsonObj.optString("methodId");
            if ("loginPlugin".equals(methodId)) { // 主动登录完成
                // A missing loginDoneCode defaults to 10, so such a call is passed on as a failure
                // with no check.
                int code = jsonObj.optInt("loginDoneCode", 10);
                if (code == 0) {
                    startChildProtection(code);
                } else {
                    onLoginDone(code);
                }
            } else if ("ngwebview_notify_native".equals(methodId)) {
                JSONObject reqData = jsonObj.optJSONObject("reqData");
                if (reqData != null) {
                    String methodId1 = reqData.optString("methodId");
                    if ("ChildProtectionVerify".equals(methodId1)) {
                        // A missing status becomes 0, which onWebViewClose reports as a failure.
                        mStatus = reqData.optInt("status", 0);
                        hasReceiveResult = true;
                    } else if ("closeWebView".equalsIgnoreCase(methodId1)) {
                        UniSdkUtils.d(TAG, "onWebViewClose：status:"+mStatus);
                        onWebViewClose();
                    }
                }
            } else if ("NGWebViewClose".equals(methodId)) {
                onWebViewClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one close to one result: verify status 1 gives 0, any other received status gives 10,
     * and a close with no verify message gives 1.
     */
    private synchronized void onWebViewClose() {
        if (hasOpenWebView) {
            hasOpenWebView = false;
            if (hasReceiveResult) {
                if (mStatus == 1) {
                    onLoginDone(0);
                } else {
                    onLoginFailed(10);
                }
                mStatus = 0;
                hasReceiveResult = false;
            } else {
                onLoginFailed(1);
            }
        }
    }

    private void startChildProtection(final int code) {
        String jfGameId = "";
        String chlSdkJson = "";
        String username = "";
        // Holds the Base64 login JSON. With CHILD_PROTECTION_ENABLE on, an empty
        // value fails the login before any parsing; with it off, an empty value is read as {}.
        String loginJson = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        int isEnableChilProtection = SdkMgr.getInst().getPropInt("CHILD_PROTECTION_ENABLE", 0);

        if(TextUtils.isEmpty(loginJson) && isEnableChilProtection == 1){
            UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!" + "loginJsonB64:" + loginJson);
            onLoginFailed(10);
            return;
        }

        try {
            // If decoding throws, loginJson keeps the undecoded text, and if that text is not JSON
            // the outer catch reports 10.
            loginJson = new String(Base64.decode(loginJson, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(loginJson) ? "{}" : loginJson);
            boolean config_enable_guardian = jsonObject.optBoolean("config_enable_guardian", false);
            // The check is on when either the login JSON flag is true or CHILD_PROTECTION_ENABLE
            // is 1; for example false with 0 turns it off, and false with 1 turns it on.
            if(!config_enable_guardian&&isEnableChilProtection!=1){
                config_enable_guardian = false;
            }else{
                config_enable_guardian = true;
            }
            boolean enable_guardian = jsonObject.optBoolean("enable_guardian", false);
            UniSdkUtils.d(TAG, "loginPlugin: enableGuardian" + enable_guardian+ ",config_enable_guardian:" + config_enable_guardian);

            String strJson = SdkMgr.getInst().getPropStr("SAUTH_RESPONSE_REALNAME_MSG");
            // Read only with the check on: then a missing or invalid real-name message throws here
            // and ends in onLoginFailed(10) through the outer catch.
            JSONObject realObj = new JSONObject(config_enable_guardian ? strJson : "{}");
            int defAge = SdkMgr.getInst().getPropInt("REAL_NAME_AGE", 0);
            // Read from age_range_v2, else REAL_NAME_AGE, else 0; with the check off realObj is
            // empty, so the property value is used.
            int ageRange = realObj.optInt("age_range_v2", defAge);
            UniSdkUtils.d(TAG, "loginPlugin: age_range:" + ageRange);

            if (config_enable_guardian) {
                if (!enable_guardian) {
                    // Without enable_guardian, the check runs only when no positive age is known;
                    // an age of 0 runs it, an age of 18 finishes the login at once.
                    if (ageRange <= 0) {
                        jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
                        chlSdkJson = jsonObject.optString("chl_sdk_json", "");
                        username = jsonObject.optString("username", "");
                        // All three values must be non-empty, or the login fails with 10.
                        if(!TextUtils.isEmpty(jfGameId) && !TextUtils.isEmpty(chlSdkJson) && !TextUtils.isEmpty(username)){
                            UniSdkUtils.d(TAG, "loginPlugin:jfGameId:" + jfGameId + ",chlSdkJson:" + chlSdkJson + ",userName:"+username);
                            UniSdkUtils.d(TAG, "loginPlugin: startCheck");
                            String chlSdkJsonB64 = "";
                            try {
                                // Base64.DEFAULT adds line breaks to longer output, and the
                                // encoded text is passed on as it is.
                                chlSdkJsonB64 = new String(Base64.encode(chlSdkJson.getBytes("UTF-8"), Base64.DEFAULT));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Empty only when the encoding above threw.
                            if (TextUtils.isEmpty(chlSdkJsonB64)) {
                                onLoginFailed(10);
                            } else {
                                startChildProtectionCheck(code, username, jfGameId, chlSdkJsonB64);
                            }
                        }else{
                            UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!" + "jfGameId:" + jfGameId + ",chlSdkJson:" + chlSdkJson);
                            onLoginFailed(10);
                        }
                    } else {
                        // 已有年龄信息且未开启防沉迷，直接完成登录
                        UniSdkUtils.d(TAG, "No need child protection! " + "loginPlugin:onLoginDone:" + code);
                        onLoginDone(code);
                    }
                } else {
                    // With enable_guardian set, the check runs whatever the age is.
                    jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
                    chlSdkJson = jsonObject.optString("chl_sdk_json", "");
                    username = jsonObject.optString("username", "");
                    if(!TextUtils.isEmpty(jfGameId) && !TextUtils.isEmpty(chlSdkJson) && !TextUtils.isEmpty(username)){
                        UniSdkUtils.d(TAG, "loginPlugin:jfGameId:" + jfGameId + ",chlSdkJson:" + chlSdkJson + ",userName:"+username);
                        UniSdkUtils.d(TAG, "loginPlugin: startCheck");
                        String chlSdkJsonB64 = "";
                        try {
                            chlSdkJsonB64 = new String(Base64.encode(chlSdkJson.getBytes("UTF-8"), Base64.DEFAULT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(chlSdkJsonB64)) {
                            onLoginFailed(10);
                        } else {
                            startChildProtectionCheck(code, username, jfGameId, chlSdkJsonB64);
                        }
                    }else{
                        UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!" + "jfGameId:" + jfGameId + ",chlSdkJson:" + chlSdkJson);
                        onLoginFailed(10);
                    }
                }
            } else {
                // 游戏不开启防沉迷
                UniSdkUtils.d(TAG, "No need child protection!  loginPlugin:onLoginDone:" + code);
                onLoginDone(code);
            }
        } catch (Exception e) {
            // Any JSON error, including an invalid real-name message, ends here.
            onLoginFailed(10);
        }
    }

    /**
     * Resets the manager's common props before reporting; Throwable is caught so the code is still
     * sent if the reset fails.
     */
    private void onLoginFailed(int errCode) {
        try {
            ((SdkBase) SdkMgr.getInst()).resetCommonProp();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        onLoginDone(errCode);
    }

    private void startChildProtectionCheck(final int code, final String username, String jfGameId, String chlSdkJsonB64) {
        UniSdkUtils.d(TAG, "startChildProtectionCheck");
        // A URL value containing "test" overwrites the static Const.DEFAULT_HOST, so later
        // ChildProtection checks in this process also use that host.
        String envMode = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL","default");
        if (envMode.contains("test")) {
            // 开发环境测试
            Const.DEFAULT_HOST = "https://guardian-dev.example";
        }

        // 发起检查
        new ChildProtection().check(jfGameId, username, chlSdkJsonB64, new CheckCallback() {
            @Override
            public void onSuccess(int status, String data) {
                // status == 0 时data为需要打开的url；status != 0 时无需处理，直接完成登录
                UniSdkUtils.d(TAG, "startChildProtectionCheck#onSuccess:" + status+",url :"+data);
                // STATUS_ACCEPT means data is a URL to show, and an empty URL fails with 10; any
                // other status passes the original code, which is 0 here, straight on.
                if(status == CheckCallback.STATUS_ACCEPT){
                    if(TextUtils.isEmpty(data)){
                        onLoginFailed(10);
                    }else{
                        openWebView(data); //打开webview显示
                    }
                }else{
                    onLoginDone(code);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // 检查失败
                UniSdkUtils.d(TAG, "startChildProtectionCheck#onError:"+errorCode);
                onLoginFailed(10);
            }
        });
    }

    /**
     * Opens the page through SdkMgr ntExtendFunc with the navigation bar shown; the login result
     * then waits for the close handled in onWebViewClose.
     */
    private void openWebView(final String webUrl) {
        UniSdkUtils.d(TAG, "openWebView:" + webUrl);
        try {
            JSONObject webViewObj = new JSONObject();
            webViewObj.put("methodId", "NGWebViewOpenURL");
            webViewObj.put("scriptVersion", SDK_VERSION);
            webViewObj.put("URLString", webUrl);
            webViewObj.put("navigationBarVisible", "1");
            SdkMgr.getInst().ntExtendFunc(webViewObj.toString());
            // Set only once the request returned without throwing, so a failed open never leaves a
            // wait for a close.
            hasOpenWebView = true;
        } catch (Exception e) {
            hasOpenWebView = false;
            onLoginFailed(10);
        }
    }

    /**
     * Each path of the plugin ends here, sending loginPluginCallback with the given code back
     * through SdkMgr.
     */
    private final void onLoginDone(int errcode) {
        try {
            UniSdkUtils.d(TAG, "onLoginDone:" + errcode);
            JSONObject extendFuncObj = new JSONObject();
            extendFuncObj.put("methodId", "loginPluginCallback");
            extendFuncObj.put("loginDoneCode", errcode);
            SdkMgr.getInst().ntExtendFunc(extendFuncObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * Login and the other account entry points do nothing; this class acts only through the
     * loginPlugin calls to extendFunc.
     */
    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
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

    /**
     * Static, so callers can read the plugin version without an instance.
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

}
