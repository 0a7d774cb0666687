/*
 * Adapts a phone-number quick-login library to the SdkBase channel contract for a channel that has
 * no payment or account flow of its own. init reads the ONE_PASSID prop and creates the QuickLogin
 * instance, and login reports success at once. The real work sits in extendFunc: an
 * "uploadOnePassPhoneMask" call prefetches the masked phone number, and the success callback sends
 * it with account and device fields to SdkMgr.DRPF. extendFunc relies on init having run first,
 * because it uses quickLogin.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkOnePass extends SdkBase {

    private static final String SDK_VERSION = "1.5.8";
    private static final String TAG = "SdkOnePass";
    private QuickLogin quickLogin;
    private SdkBase base;

    public SdkOnePass(Context context) {
        super(context);
        // Both mode props are set to 1 here, before init, so the manager sees them as soon as this
        // instance exists.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        UniSdkUtils.d(TAG, "Channel:" + SdkMgr.getInst().getChannel());
        // The manager's value wins, and this channel's own prop is read only when the manager
        // returns null. An empty string is kept as it is and does not trigger the fallback.
        String onePassId = SdkMgr.getInst().getPropStr("ONE_PASSID");
        UniSdkUtils.d(TAG, "onePassId1:" + onePassId);
        if (onePassId == null) {
            onePassId = getPropStr("ONE_PASSID");
        }
        UniSdkUtils.d(TAG, "onePassId:" + onePassId);
		quickLogin = QuickLogin.getInstance(myCtx, onePassId);
        // finishInit(0) is called on the same thread straight after the instance is built, and no
        // result from QuickLogin is checked.
        listener.finishInit(0);
        UniSdkUtils.d(TAG, "init finish...");
    }

    @Override
    protected void doSepcialConfigVal(JSONObject jsonObject) {
        // Copies only ONE_PASSID from the channel config JSON into props, which is where init's
        // fallback reads it.
        doConfigVal(jsonObject, "ONE_PASSID");
    }

    @Override
    protected String getUniSDKVersion() {
        // Yields "1.5.8(1)".
        return SDK_VERSION + "(1)";
    }

    @Override
    public String getChannel() {
        return "netease_one_pass";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void login() {
        // There is no account UI, so every login call reports success code 0 at once.
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            // 获取登陆session
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            // 获取登陆uid
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void logout() {

    }

    @Override
    public void upLoadUserInfo() {
    }


    @Override
    public void checkOrder(OrderInfo orderInfoObj) {
    }

    @Override
    public void openManager() {

    }

    @Override
    public void extendFunc(String data) {
        // These are declared outside the try so the catch block can check channel. channel stays
        // "" when the JSON cannot be parsed.
        String methodId = "";
        JSONObject jsonObjectData;
        String channel = "";
        try {
            jsonObjectData = new JSONObject(data);
            methodId = jsonObjectData.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            channel = jsonObjectData.optString("channel");
            // An empty or missing channel means the call is for anyone. A named channel must match
            // "netease_one_pass", ignoring case, or the call is dropped with no reply.
            if (!TextUtils.isEmpty(channel)) {
                if (!getChannel().equalsIgnoreCase(channel)) {
                    return;
                }
            }

            if ("uploadOnePassPhoneMask".equals(methodId)) {
                UniSdkUtils.d(TAG, "uploadOnePassPhoneMask:" + data);
                // 开启预取号加速
                quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                    @Override
                    public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                        try {
                            UniSdkUtils.i(TAG, "mobileNumber:" + mobileNumber);
                            UniSdkUtils.i(TAG, "YDToken received:" + !TextUtils.isEmpty(YDToken));
                            JSONObject otherParams = new JSONObject();
                            otherParams.put("type", "SDKPhoneMask");
                            otherParams.put("project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
                            otherParams.put("source", "netease_p1");
                            otherParams.put("p_mask", mobileNumber);
                            otherParams.put("account_id", SdkMgr.getInst().getPropStr("UIN") + "@" + getPlatform() + "." + SdkMgr.getInst().getChannel() + ".win.example");
                            // When there is no earlier guest uid, old_accountid is sent as ""
                            // rather than left out.
                            if (SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID") == null) {
                                otherParams.put("old_accountid", "");
                            } else {
                                otherParams.put("old_accountid", SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID") + "@" + getPlatform() + "." + SdkMgr.getInst().getChannel() + ".win.example");
                            }
                            otherParams.put("role_id", SdkMgr.getInst().getPropStr("USERINFO_UID"));
                            otherParams.put("transid", UnisdkDeviceUtil.getTransId());
                            otherParams.put("udid", UnisdkDeviceUtil.getUDID());
                            // first_udid is filled with the current UDID, so both fields always
                            // carry the same value.
                            otherParams.put("first_udid", UnisdkDeviceUtil.getUDID());
                            otherParams.put("imei", UnisdkDeviceUtil.getMobileIMEI());
                            if (SdkMgr.getInst().getPropStr("OAID") == null) {
                                otherParams.put("oaid", "");
                            } else {
                                otherParams.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
                            }
                            if (UniSdkUtils.getUnisdkDeviceId(myCtx) == null) {
                                otherParams.put("unisdk_deviceid", "");
                            } else {
                                otherParams.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(myCtx));
                            }
                            otherParams.put("device_model", UnisdkDeviceUtil.getMobileModel());
                            otherParams.put("os_name", SdkMgr.getInst().getPlatform());
                            otherParams.put("os_ver", SdkMgr.getInst().getPropStr("SDC_LOG_OS_VER"));
                            otherParams.put("engine_ver", SdkMgr.getInst().getPropStr("ENGINE_VERSION"));
                            otherParams.put("is_emulator", UniSdkUtils.isEmulator(myCtx));
                            otherParams.put("is_root", UniSdkUtils.isDeviceRooted());
                            otherParams.put("app_ver", SdkMgr.getInst().getPropStr("SDC_LOG_APP_VER"));
                            otherParams.put("network", SdkMgr.getInst().getPropStr("SDC_LOG_APP_NETWORK"));
                            otherParams.put("ip", UnisdkDeviceUtil.getLocalIpAddress());
                            otherParams.put("ipv6", "");
                            otherParams.put("app_channel", SdkMgr.getInst().getAppChannel());
                            otherParams.put("server", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
                            UniSdkUtils.i(TAG, "otherParams:" + otherParams);
                            SdkMgr.getInst().DRPF(otherParams.toString());
                        } catch (Exception e) {
                            UniSdkUtils.i(TAG, "e:" + e);
                        }
                    }

                    @Override
                    public void onGetMobileNumberError(String YDToken, String msg) {
                        // The error path only logs. The caller gets no extendFuncCall reply for
                        // either outcome of the prefetch.
                        UniSdkUtils.i(TAG, "onGetMobileNumberError:" + msg);
                    }
                });

            } else {
                // Unknown methodIds get respCode 1 only when a matching channel was named. Calls
                // without a channel get no reply.
                if (!TextUtils.isEmpty(channel)) {
                    jsonObjectData.put("respCode", 1);
                    jsonObjectData.put("respMsg", "methodId not exist");
                    extendFuncCall(jsonObjectData.toString());
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // Bad JSON fails before channel is read, so in that case no 10000 reply is sent. The
            // data is parsed again because the earlier object may never have been assigned.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    jsonObjectData = new JSONObject(data);
                    jsonObjectData.put("respCode", 10000);
                    jsonObjectData.put("respMsg", "未知错误");
                    extendFuncCall(jsonObjectData.toString());
                } catch (JSONException ne) {
                }
            }
        }
    }
}
