/*
 * Connects a mobile-number binding service to the UniSDK plugin framework by reading game, host
 * and skin settings from the shared SdkMgr properties and starting MobileLink in init. After that,
 * extendFunc routes JSON requests by their methodId. "bindMobile" builds user data from the stored
 * login JSON and echoes the request back with its outcome through extendFuncCall. "loginPlugin"
 * may run a post-login guide check, and then answers with a loginPluginCallback through
 * ntExtendFunc. Progress steps are logged through MobileLinkUtils when it reports mcount present,
 * and through the base class otherwise.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.UserData;
import com.netease.mobile.link.relatelogin.CheckGuideCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_bind_mobile.StubSdkBase;
import com.netease.ntunisdk.utils.MobileLinkUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMobileLink extends StubSdkBase {
    private final static String VER = "1.9.0";
    private final static String CHANNEL = "netease_bind_mobile";
    private final static String FEATURE_HAS_BIND_MOBILE = "FEATURE_HAS_BIND_MOBILE";

    private final static String TAG = "UniSDK bindMobile";

    public SdkMobileLink(Context ctx) {
        super(ctx);

        // These are set on this plugin instance at construction, so they exist before init runs.
        setPropInt("LOGIN_PLUGIN_PRIORITY", 5);

        setFeature("INNER_MODE_SECOND_CHANNEL",true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener callback) {
        UniSdkUtils.i(TAG, "init");

        // The global flag is set before the gameId check, so it is 1 even when init then reports
        // failure.
        SdkMgr.getInst().setPropInt(FEATURE_HAS_BIND_MOBILE, 1);

        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        // Without JF_GAMEID, init reports 1 and neither configures hosts nor initialises
        // MobileLink.
        if (TextUtils.isEmpty(gameId)){
            UniSdkUtils.d(TAG,"bindMobile.onInitFinish: gameId is empty");
            callback.finishInit(1);
            return;
        }

        configMobileLinkHosts();

        // ONE_PASSID is read from this plugin's own properties, which doSepcialConfigVal fills
        // from the channel config.
        String onePassId = getPropStr("ONE_PASSID");
        if (!TextUtils.isEmpty(onePassId)) {
            UniSdkUtils.d(TAG, "ONE_PASSID: " + onePassId);
            MobileLink.enableOnePass(onePassId);
        }
        String skinType = getPropStr("SKIN_TYPE");
        // The plugin property wins over the global one, and an empty value still reaches setSkin.
        if (TextUtils.isEmpty(skinType)){
            skinType = SdkMgr.getInst().getPropStr("SKIN_TYPE");
        }
        UniSdkUtils.d(TAG, "SKIN_TYPE: " + skinType);
        MobileLink.setSkin(skinType);

        String appChannel = SdkMgr.getInst().getAppChannel();
        String loginChannel = SdkMgr.getInst().getChannel();
        UniSdkUtils.i(TAG, "bindMobile：gameId:" + gameId + ",appChannel:" + appChannel + ",loginChannel:" + loginChannel
                +",dm:"+SdkMgr.getInst().getPropInt("DEBUG_MODE", 0));
        // myCtx is cast to Activity, so a non-Activity context throws ClassCastException here.
        MobileLink.getInst().init((Activity) myCtx, gameId, appChannel, loginChannel);

        UniSdkUtils.d(TAG, "bindMobile.onInitFinish: OK");
        callback.finishInit(0);
    }

    private void configMobileLinkHosts(){
        String startHost = SdkMgr.getInst().getPropStr("CHANNEL_BIND_MOBILE_HOST");
        String jsonHost = SdkMgr.getInst().getPropStr("CHANNEL_ANALYSIS_HOST");
        String dnsHost = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_ENTRY_HOST");
        String dnsIp = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_DEFAULT_ANYCAST_IP");
        String dnsHostName = SdkMgr.getInst().getPropStr("CHANNEL_HTTPDNS_DEFAULT_ANYCAST_HOST_NAME");
        UniSdkUtils.d(TAG, "Enter configMobileLinkHosts : " +
                String.format("%s, %s, %s, %s, %s",jsonHost, startHost, dnsHost, dnsIp, dnsHostName)
           );

        MobileLink.setMobileLinkHost(stripHttps(startHost));
        // The analysis host is passed as both the first and the second argument, and it is not
        // stripped of its scheme.
        MobileLink.setMCountHost(jsonHost, jsonHost,dnsHost,dnsIp,dnsHostName);
    }

    private String stripHttps(String s){
        return !TextUtils.isEmpty(s) ? s.replace("https://",""):s;
    }

    private void bindMobile(final JSONObject obj) {
        UniSdkUtils.d(TAG,"bindMobile-onStart");
        // The outcome is merged into the caller's own request object, so the reply keeps its
        // methodId and fields. For example, onFinish(0, 1) adds result {"code":0,"bindStatus":1}
        // plus top-level code 0 and bindStatus 1.
        Callback callback = new Callback() {
            @Override
            public void onFinish(int resultCode, int bindStatus) {
                UniSdkUtils.d(TAG,"bindMobile-onFinish:"+resultCode +" "+bindStatus);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", resultCode);
                    jsonObject.put("bindStatus", bindStatus);
                    obj.put("result", jsonObject);
                    obj.put("code", resultCode);
                    obj.put("bindStatus", bindStatus);

                    SdkMobileLink.this.extendFuncCall(obj.toString());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "bindMobile-onFinish JSONException:" + e.getMessage());
                }
            }
        };
        // A missing scene becomes 0 and a missing ticket becomes "".
        int scene = obj.optInt("scene");
        String forceUpdateTicket = obj.optString("forceUpdateTicket");
        UserData userData = getUserData(forceUpdateTicket);
        if(null==userData){
            // Missing or unusable login data is reported as code 2 with bindStatus 0 through the
            // same callback, without calling MobileLink.
            callback.onFinish(2, 0);
            return;
        }
        MobileLink.getInst().linkMobile(scene, userData, callback);
    }

    /**
     * Decodes UNISDK_LOGIN_JSON from Base64 and UTF-8 into JSON. Returns null when the property,
     * the decoded text, chl_sdk_json or the username is empty, or on any exception such as bad
     * Base64. The username falls back to USERINFO_NAME, and a missing USERINFO_HOSTID becomes "0".
     */
    private UserData getUserData(String forceUpdateTicket) {
        String loginJsonBase64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");

        if(TextUtils.isEmpty(loginJsonBase64)) {
            UniSdkUtils.d(TAG, "UNISDK_LOGIN_JSON is empty!");
            return null;
        }
        try {
            String loginJson = new String(Base64.decode(loginJsonBase64, Base64.DEFAULT), "UTF-8");
            if (TextUtils.isEmpty(loginJson)) {
                UniSdkUtils.d(TAG, "loginJsonStr is empty!");
                return null;
            }
            JSONObject loginCallbackJson = new JSONObject(loginJson);
            String chlSdkJson = loginCallbackJson.optString("chl_sdk_json");
            String username = loginCallbackJson.optString("username");
            if (TextUtils.isEmpty(username)) {
                username = SdkMgr.getInst().getPropStr("USERINFO_NAME");
            }

            String userId = SdkMgr.getInst().getPropStr("USERINFO_UID");
            int hostId = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);

            UniSdkUtils.d(TAG, String.format(Locale.CHINA,"bindMobile chl_sdk_json:%s, username:%s, roleId:%s, hostId:%d",
                    chlSdkJson,username,userId,hostId));

            if (TextUtils.isEmpty(username)
                    || TextUtils.isEmpty(chlSdkJson)) {
                UniSdkUtils.d(TAG, "username or chlSdkJson is empty!");
                return null;
            }
            return new UserData(username, chlSdkJson,userId,
                    String.valueOf(hostId), forceUpdateTicket);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "parse UNISDK_LOGIN_JSON exception:" + e.getMessage());
        }
        return null;
    }

    @Override
    public void extendFunc(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.d(TAG,"extendFunc:"+methodId);
            // Only "bindMobile" is matched case-insensitively; other ids must match exactly, and
            // unknown ids are ignored.
            if ("bindMobile".equalsIgnoreCase(methodId)) {
                boolean isDebugMode = jsonObject.optBoolean("_debugMode");
                // The flag can only switch debug on; false or absent leaves the current setting.
                if(isDebugMode){
                    MobileLink.getInst().setDebug(true);
                }
                bindMobile(jsonObject);
            }else if("loginPlugin".equals(methodId)){
                // getInt throws if loginDoneCode is missing, and the catch below then sends no
                // loginPluginCallback.
                int loginDoneCode = jsonObject.getInt("loginDoneCode");
                // The guide check runs only for a successful login on a netease channel; otherwise
                // the code is passed straight back.
                if(loginDoneCode==0 && MobileLinkUtils.isNeteaseChannel()){
                    onLoginPlugin();
                }else{
                    onLoginDone(loginDoneCode);
                }
            }else if("setSkin".equals(methodId)){
                setSkin(jsonObject);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    private void onLoginPlugin(){
        UniSdkUtils.d(TAG,"onLoginPlugin...");
        UserData userData = getUserData(null);
        if(null==userData){
            // Without user data the login is still reported as successful, so a missing login JSON
            // never blocks login.
            onLoginDone(0);
            return;
        }
        saveClientLog(new HashMap<String, Object>() {
            {
                put("step", "netease_bind_mobile_start");
            }
        });
        MobileLink.getInst().checkGuideInLogin(userData, new CheckGuideCallback() {
            @Override
            public void onResult(final boolean result) {
                UniSdkUtils.d(TAG,"onLoginPlugin onResult: "+result);
                saveClientLog(new HashMap<String, Object>() {
                    {
                        put("step", "netease_bind_mobile_done");
                        HashMap<String, String> ret = new HashMap<>();
                        // The logged code is "0" when the guide check passes and "1" otherwise.
                        ret.put("code", result?"0":"1");
                        put("raw_info", ret);
                    }
                });
                // A failed check turns the login result into 10; a passed one keeps 0.
                onLoginDone(result ? 0 : 10);
            }
        });
    }

    /**
     * Sends the login result to SdkMgr as a "loginPluginCallback" request, and only logs a JSON
     * error.
     */
    private void onLoginDone(int code){
        UniSdkUtils.d(TAG,"onLoginDone code: "+code);
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "loginPluginCallback");
            jsonObject.put("loginDoneCode", code);
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        }catch(JSONException e){
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    private void setSkin(JSONObject jsonObject ){
        String skinType = getPropStr("SKIN_TYPE");
        if (TextUtils.isEmpty(skinType)){
            skinType = SdkMgr.getInst().getPropStr("SKIN_TYPE");
        }
        // A "path" in the request overrides the configured skin, and an absent key keeps the
        // fallback. A "path" given as "" yields an empty skin, so updateSkin is skipped.
        skinType = jsonObject.optString("path",skinType);
        UniSdkUtils.d(TAG, "SKIN_TYPE_2: " + skinType);
        if (!TextUtils.isEmpty(skinType)){
            MobileLink.updateSkin((Activity) myCtx,skinType);
        }
    }

    @Override
    protected void doSepcialConfigVal(JSONObject channelConf) {
        // Copies ONE_PASSID from the channel config into this plugin's properties, where init
        // reads it.
        doConfigVal(channelConf,"ONE_PASSID");
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion(){
        return VER;
    }

    @Override
    protected String getUniSDKVersion(){
        // The UniSDK version reported is the plugin version itself.
        return getSDKVersion();
    }

    private void saveClientLog(Map<String,Object> extraLog){
        if(null==extraLog){
            return;
        }
        // When mcount is present the map goes to MobileLinkUtils as is; otherwise it is serialised
        // to JSON for the base-class logger.
        if (MobileLinkUtils.IS_MCOUNT_EXIST) {
            MobileLinkUtils.saveClientLog(myCtx,extraLog);
        }else {
            super.saveClientLog(null, new JSONObject(extraLog).toString());
        }
    }
}
