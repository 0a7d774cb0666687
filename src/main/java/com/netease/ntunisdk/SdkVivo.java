/*
 * Connects the unified SDK base to the Vivo union SDK. init registers the account and game-task
 * callbacks, records whether the game was launched from the Vivo game center, and asks for channel
 * info. Login results arrive only through the account callback registered in init, so init has to
 * run first; that callback stores UIN, SESSION and USR_NAME, queries real-name status, and only
 * then calls loginDone. checkOrder turns the order's JSON extra data into a Vivo payment and maps
 * the result code back to an order status. extendFunc dispatches JSON requests by methodId and
 * answers through extendFuncCall; CHANNEL_INFO and FACE_VERIFY are props shared between these
 * flows.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.FaceVerifyCallback;
import com.vivo.unionsdk.open.GameTaskCallback;
import com.vivo.unionsdk.open.GameTaskInfo;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most flows also write a JSON record through saveClientLog, carrying step and func keys plus
 * unisdk_code or raw_code where a result exists, so a login, payment or exit can be traced across
 * its start and done records.
 */
public class SdkVivo extends SdkBase {
    private static final String TAG = "UniSDK nearme_vivo";
    /**
     * getChannel returns this value. checkOrder uses it as the key into the order's per-channel
     * product ids, and extendFunc compares it case-insensitively with a request's channel field.
     */
    private static final String CHANNEL = "nearme_vivo";
    /**
     * The same constant is reported both as the SDK version and as the UniSDK version.
     */
    private static final String VERSION = "4.8.1.0";
    public SdkVivo(Context ctx) {
        super(ctx);
        // Copies the package name held by ApplicationVivo into a prop when the adapter is built,
        // before init runs.
        setPropStr("VIRTUAL_ENGINE_PACKAGE_NAME", ApplicationVivo.VEPackageName);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init");
        setFeature("FEATURE_NEED_UNITED_LOGIN", true);
        setFeature("FEATURE_HAS_GUEST", true);
        setFeature("FEATURE_EXIT_VIEW", true);
        VivoUnionSDK.onPrivacyAgreed(myCtx);
        // This one callback receives login success, cancel and logout for the whole session,
        // including logouts started on the Vivo side.
        VivoUnionSDK.registerAccountCallback((Activity) myCtx, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String username, String uin, String session) {
                JSONObject extraJo = new JSONObject();
                try {
                    extraJo.putOpt("func", "VivoAccountCallback.onVivoAccountLogin");
                    extraJo.putOpt("step", "loginDone");
                    extraJo.putOpt("unisdk_code", "0");
                    // The session token is kept out of this record; only the user name and openId
                    // are logged.
                    extraJo.putOpt("raw_msg", "userName: " + username + " openId: " + uin);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJo.toString());
                UniSdkUtils.d(TAG, "onVivoAccountLogin:");
                UniSdkUtils.d(TAG, "userName : " + username);
                UniSdkUtils.d(TAG, "openId : " + uin);
                // The token itself is never printed; only whether it is empty is shown, with
                // masking otherwise.
                UniSdkUtils.d(TAG, "authToken : " + (TextUtils.isEmpty(session) ? "empty" : "******"));

                // The props and the login state are set before the real-name query, so they are
                // already in place when loginDone fires from either real-name branch.
                setPropStr("UIN", uin);
                setPropStr("SESSION", session);
                setPropStr("USR_NAME", username);
                setLoginStat(1);

                // Login is reported as success (0) whatever the real-name query returns; the query
                // only decides the extra reports sent before loginDone.
                final int loginCode = 0;
                VivoUnionSDK.getRealNameInfo((Activity) myCtx, new VivoRealNameInfoCallback() {
                    @Override
                    public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                        UniSdkUtils.d(TAG, "onGetRealNameInfoSucc, isRealName = " + isRealName + ", age = " + age);
                        // realNameStatus uses 0 for not verified, 1 for a verified minor and 2 for
                        // a verified adult. For example, verified with age 17 gives 1, and
                        // verified with age 18 gives 2.
                        int realNameStatus;
                        if (isRealName) {
                            if (age < 18) {
                                realNameStatus = 1;
                            } else {
                                realNameStatus = 2;
                            }
                        } else {
                            realNameStatus = 0;
                        }

                        JSONObject realNameJson = new JSONObject();
                        try {
                            realNameJson.put("age", age);
                            // This scale is ordered differently from realNameStatus: verified with
                            // age 20 gives realNameStatus 2 but realname_type 0.
                            int jfRealNametype = uni2jfRealnameType(isRealName, age);
                            realNameJson.put("realname_type", jfRealNametype);
                            String realNameStr = realNameJson.toString();
                            UniSdkUtils.d(TAG, "realname json:" + realNameStr);
                            // The age and the type are passed on as a JSON string under the
                            // "realname" key.
                            setJFSauth("realname", realNameStr, true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // REAL_NAME_VERIFIED is set only on this success path; the failure branch
                        // below leaves it as it was.
                        setPropInt("REAL_NAME_VERIFIED", realNameStatus);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("methodId", "getRealnameStatus");
                            jsonObject.put("status", realNameStatus);
                            // The game is told the status through a getRealnameStatus extend call
                            // before it receives loginDone.
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject extraJo = new JSONObject();
                        try {
                            extraJo.putOpt("func", "VivoRealNameInfoCallback.onGetRealNameInfoSucc");
                            extraJo.putOpt("step", "realNameVerified");
                            extraJo.putOpt("raw_msg", "isRealName = " + isRealName + ", age = " + age);
                            extraJo.putOpt("unisdk_code", realNameStatus);
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }
                        saveClientLog(null, extraJo.toString());
                        loginDone(loginCode);
                    }

                    @Override
                    public void onGetRealNameInfoFailed() {
                        UniSdkUtils.d(TAG, "onGetRealNameInfoFailed");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("methodId", "getRealnameStatus");
                            jsonObject.put("status", 0);
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject extraJo = new JSONObject();
                        try {
                            extraJo.putOpt("func", "VivoRealNameInfoCallback.onGetRealNameInfoFailed");
                            extraJo.putOpt("step", "realNameVerified");
                            extraJo.putOpt("unisdk_code", 0);
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }
                        saveClientLog(null, extraJo.toString());

                        loginDone(loginCode);
                    }
                });
            }

            @Override
            public void onVivoAccountLoginCancel() {
                JSONObject extraJo = new JSONObject();
                try {
                    extraJo.putOpt("func", "VivoAccountCallback.onVivoAccountLoginCancel");
                    extraJo.putOpt("step", "loginDone");
                    extraJo.putOpt("unisdk_code", "1");
                    extraJo.putOpt("raw_msg", "onVivoAccountLoginCancel");
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJo.toString());
                UniSdkUtils.d(TAG, "onVivoAccountLoginCancel");
                // Cancel finishes the login with code 1 and leaves the stored login props
                // untouched.
                loginDone(1);
            }

            @Override
            public void onVivoAccountLogout(int resultCode) {
                UniSdkUtils.d(TAG, "onVivoAccountLogout : " + resultCode);
                resetCommonProp();
                final int logoutCode = 0;
                logoutDone(logoutCode);

                JSONObject extraJo = new JSONObject();
                try {
                    extraJo.putOpt("step", "logoutDone");
                    extraJo.putOpt("func", "onVivoAccountLogout");
                    extraJo.putOpt("unisdk_code", logoutCode);
                    extraJo.putOpt("raw_code", resultCode);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJo.toString());
            }
        });
        // Each task event is forwarded to the game as a gameTaskCallbackOfVivo extend call whose
        // status is start, fail or end. The fail and end events also carry Vivo's reason code.
        VivoUnionSDK.registerGameTaskCallback((Activity) myCtx, new GameTaskCallback() {

            @Override
            public void onGameTaskStart(String taskId) {
                UniSdkUtils.d(TAG, "onGameTaskStart...");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId", "gameTaskCallbackOfVivo");
                    jsonObject.put("status", "start");
                    jsonObject.put("taskId", taskId);
                } catch (JSONException e) {
                    // A JSONException while building the event is rethrown as a RuntimeException
                    // instead of being swallowed, so the event is not forwarded.
                    throw new RuntimeException(e);
                }
                extendFuncCall(jsonObject.toString());
            }

            @Override
            public void onGameTaskFail(String taskId, int failReason) {
                UniSdkUtils.d(TAG, "onGameTaskFail...");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId", "gameTaskCallbackOfVivo");
                    jsonObject.put("status", "fail");
                    jsonObject.put("taskId", taskId);
                    jsonObject.put("reason", failReason);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                extendFuncCall(jsonObject.toString());
            }

            @Override
            public void onGameTaskEnd(String taskId, int endReason) {
                UniSdkUtils.d(TAG, "onGameTaskEnd...");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("methodId", "gameTaskCallbackOfVivo");
                    jsonObject.put("status", "end");
                    jsonObject.put("taskId", taskId);
                    jsonObject.put("reason", endReason);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                extendFuncCall(jsonObject.toString());
            }
        });

        Intent intent = ((Activity) myCtx).getIntent();
        if (intent == null) {
            UniSdkUtils.w(TAG, "intent == null");
        }
        // A missing intent is treated like a launch without the extra.
        String fromPackage = intent == null ? null : intent.getStringExtra("fromPackage");
        UniSdkUtils.d(TAG, "isFromGameCenter : " + fromPackage);
        // isFromGameCenter is set to 1 only when the fromPackage extra matches the game-center
        // package exactly. Otherwise this code never sets the prop.
        if (!TextUtils.isEmpty(fromPackage) && "com.vivo.game".equals(fromPackage)) {
            setPropInt("isFromGameCenter", 1);
        }

        // The result comes back asynchronously, so CHANNEL_INFO stays unset until onReadResult
        // runs. getJfPaylMap reads it later.
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String s) {
                UniSdkUtils.d(TAG, "channelInfo=" + s);
                setPropStr("CHANNEL_INFO", s);
            }
        });
        // Init is reported finished (0) right away, without waiting for the channel-info result or
        // for any account event.
        listener.finishInit(0);

        JSONObject extraJo = new JSONObject();
        try {
            extraJo.putOpt("step", "onInitDone");
            extraJo.putOpt("func", "init");
            extraJo.putOpt("unisdk_code", 0);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJo.toString());
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login");
        VivoUnionSDK.login((Activity) myCtx);
        JSONObject extraJo = new JSONObject();
        try {
            extraJo.putOpt("step", "login_start");
            extraJo.putOpt("func", "VivoUnionSDK.login");
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJo.toString());
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public void logout() {
        resetCommonProp();
        logoutDone(0);
    }

    @Override
    public void checkOrder(final OrderInfo order) {
        UniSdkUtils.d(TAG, "checkOrder...");
        String payInfo = order.getOrderEtc();

        if (TextUtils.isEmpty(payInfo)) {
            int orderStatus = 3;
            final String orderErrReason = "payInfo is empty";
            order.setOrderStatus(orderStatus);
            order.setOrderErrReason(orderErrReason);
            checkOrderDone(order);
            return;
        }

        // The channel-specific product id is preferred, and the generic product id is the fallback
        // when the map has no non-empty entry for this channel; TextUtils.isEmpty also treats a
        // null lookup as empty.
        String productId = (String) order.getSdkPids().get(getChannel());
        if (TextUtils.isEmpty(productId)) {
            productId = order.getProductId();
        }
        try {
            // optString returns "" for missing keys, so the required fields reach the builder as
            // empty strings instead of failing here. A payInfo that is not valid JSON ends in the
            // outer catch, which fails the order with status 3.
            JSONObject jsonObject = new JSONObject(payInfo);
            String appId = jsonObject.optString("appId");
            String cpOrderNumber = jsonObject.optString("cpOrderNumber");
            String productName = jsonObject.optString("productName");
            String productDesc = jsonObject.optString("productDesc");
            String orderAmount = jsonObject.optString("orderAmount");
            String vivoSignature = jsonObject.optString("vivoSignature");
            String extuid = jsonObject.optString("extuid");
            String notifyUrl = jsonObject.optString("notifyUrl");
            String level = jsonObject.optString("level");
            String vip = jsonObject.optString("vip");
            String balance = jsonObject.optString("balance");
            String party = jsonObject.optString("party");
            String roleId = jsonObject.optString("roleId");
            String roleName = jsonObject.optString("roleName");
            String serverName = jsonObject.optString("serverName");
            String extInfo = jsonObject.optString("extInfo");

            VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
            builder.setAppId(appId);
            builder.setCpOrderNo(cpOrderNumber);
            builder.setProductName(productName);
            builder.setProductDesc(productDesc);
            builder.setOrderAmount(orderAmount);
            builder.setVivoSignature(vivoSignature);
            builder.setExtUid(extuid);
            // FACE_VERIFY works as a one-shot flag. When it is "1", this payment asks for face
            // verification, and the prop is then cleared so the next order does not inherit it.
            if ("1".equals(getPropStr("FACE_VERIFY"))) {
                builder.appendExtParams("faceVerify", "1");
                setPropStr("FACE_VERIFY", "");
            }
            // These optional fields reach the builder only when non-empty; unlike the required
            // fields above, a missing key leaves the builder's own value in place.
            if (!TextUtils.isEmpty(notifyUrl)) {
                builder.setNotifyUrl(notifyUrl);
            }
            if (!TextUtils.isEmpty(level)) {
                builder.setRoleLevel(level);
            }
            if (!TextUtils.isEmpty(vip)) {
                builder.setVipLevel(vip);
            }
            if (!TextUtils.isEmpty(balance)) {
                builder.setBalance(balance);
            }
            if (!TextUtils.isEmpty(party)) {
                builder.setParty(party);
            }
            if (!TextUtils.isEmpty(roleId)) {
                builder.setRoleId(roleId);
            }
            if (!TextUtils.isEmpty(roleName)) {
                builder.setRoleName(roleName);
            }
            if (!TextUtils.isEmpty(serverName)) {
                builder.setServerName(serverName);
            }
            if (!TextUtils.isEmpty(extInfo)) {
                builder.setExtInfo(extInfo);
            }

            // Every payment carries limitNum -1 and the resolved product id as extra parameters.
            VivoPayInfo vpayInfo = builder.appendExtParams("limitNum", "-1")
                    .appendExtParams("productId", productId)
                    .build();

            UniSdkUtils.i(TAG, "productID: " + productId);
            UniSdkUtils.i(TAG, "limitNum: " + "-1");
            String vpayInfoStr = vpayInfo.toString();
            UniSdkUtils.d(TAG, "vpayInfo: " + vpayInfoStr);
            // Vivo result codes map to order status as follows: 0 gives 2, -1 gives 11 with "pay
            // cancel", -100 gives 1, and any other code gives 3 with "pay error". For example,
            // -100 sets status 1 and sets no error reason.
            VivoUnionSDK.payV2((Activity) myCtx, vpayInfo, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(int i, OrderResultInfo orderResultInfo) {
                    UniSdkUtils.d(TAG, "code: " + i);
                    final int successCode = 0;
                    final int cancelCode = -1;
                    final int paymentCachedCode = -100;
                    if (i == successCode) {
                        int orderStatus = 2;
                        order.setOrderStatus(orderStatus);
                    } else if (i == cancelCode) {
                        int orderStatus = 11;
                        final String orderErrReason = "pay cancel";
                        order.setOrderStatus(orderStatus);
                        order.setOrderErrReason(orderErrReason);
                    } else if (i == paymentCachedCode) {
                        int orderStatus = 1;
                        order.setOrderStatus(orderStatus);
                    } else {
                        int orderStatus = 3;
                        final String orderErrReason = "pay error";
                        order.setOrderStatus(orderStatus);
                        order.setOrderErrReason(orderErrReason);
                    }

                    JSONObject extraJo = new JSONObject();
                    try {
                        extraJo.putOpt("func", "VivoPayCallback.onVivoPayResult");
                        extraJo.putOpt("step", "checkOrderDone");
                        extraJo.putOpt("unisdk_code", "" + order.getOrderStatus());
                        extraJo.putOpt("raw_code", "" + i);
                        extraJo.putOpt("raw_msg", "onVivoPayResult");
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                    }
                    // The result record is saved before checkOrderDone, so it carries the status
                    // just assigned.
                    saveClientLog(order, extraJo.toString());
                    checkOrderDone(order);
                }
            });
            // This start record holds the full payment info text as raw_msg.
            JSONObject extraJo = new JSONObject();
            try {
                extraJo.putOpt("step", "Check_start");
                extraJo.putOpt("func", "VivoUnionSDK.payV2");
                extraJo.putOpt("raw_msg", vpayInfoStr);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(order, extraJo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            order.setOrderStatus(3);
            order.setOrderErrReason("payInfo is not valid");
            checkOrderDone(order);
        }
    }

    @Override
    public void upLoadUserInfo() {
        UniSdkUtils.d(TAG, "upLoadUserInfo");
        String roleId = getUserInfo("USERINFO_UID");
        String serverId = getUserInfo("USERINFO_HOSTID");
        String serverName = getUserInfo("USERINFO_HOSTNAME");
        String roleName = getUserInfo("USERINFO_NAME");
        String roleLevel = getUserInfo("USERINFO_GRADE");

        String roleInfoMsg = "serverID= " + serverId + " ,roleID= " + roleId + " ,roleName= " + roleName + " ,roleLevel= " + roleLevel + " ,serverName= " + serverName;
        UniSdkUtils.d(TAG, roleInfoMsg);
        VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(roleId, roleLevel, roleName, serverId, serverName));
        JSONObject extraJo = new JSONObject();
        try {
            extraJo.putOpt("step", "upLoadUserInfo_start");
            extraJo.putOpt("func", "VivoUnionSDK.reportRoleInfo");
            extraJo.putOpt("raw_msg", roleInfoMsg);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJo.toString());
    }

    @Override
    public Map<String, String> getJfPaylMap(OrderInfo order) {
        Map<String, String> extData = new HashMap<String, String>();

        final int infoValuePlaceHolder = -1;
        // The level goes in only when USERINFO_GRADE reads as an int above 0. A missing grade
        // gives the -1 default and a grade of "0" gives 0, so both leave level out.
        if (getPropInt("USERINFO_GRADE", infoValuePlaceHolder) > 0) {
            extData.put("level", getPropStr("USERINFO_GRADE"));
        }
        if (!TextUtils.isEmpty(getPropStr("USERINFO_VIP"))) {
            extData.put("vip", getPropStr("USERINFO_VIP"));
        }
        if (!TextUtils.isEmpty(getPropStr("USERINFO_BALANCE"))) {
            extData.put("balance", getPropStr("USERINFO_BALANCE"));
        }
        if (!TextUtils.isEmpty(getPropStr("USERINFO_MENPAI_NAME"))) {
            extData.put("party", getPropStr("USERINFO_MENPAI_NAME"));
        }
        if (!TextUtils.isEmpty(getPropStr("USERINFO_NAME"))) {
            extData.put("roleName", getPropStr("USERINFO_NAME"));
        }
        if (!TextUtils.isEmpty(getPropStr("USERINFO_HOSTNAME"))) {
            extData.put("serverName", getPropStr("USERINFO_HOSTNAME"));
        }
        // channelinfo is whatever the asynchronous channel-info callback in init stored, read at
        // the time of this call.
        extData.put("channelinfo", getPropStr("CHANNEL_INFO"));
        extData.put("pay_version", "2");
        return extData;
    }

    @Override
    public boolean openExitView() {
        UniSdkUtils.d(TAG, "openExitView");
        VivoUnionSDK.exit((Activity) myCtx, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                UniSdkUtils.d(TAG, "openExitView onExitCancel");
                JSONObject extraJo = new JSONObject();
                try {
                    extraJo.putOpt("step", "openExitViewDone");
                    extraJo.putOpt("func", "VivoExitCallback.onExitCancel");
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJo.toString());
            }

            @Override
            public void onExitConfirm() {
                UniSdkUtils.d(TAG, "openExitView onExitConfirm");
                JSONObject extraJo = new JSONObject();
                try {
                    extraJo.putOpt("step", "openExitViewDone");
                    extraJo.putOpt("func", "VivoExitCallback.onExitConfirm");
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJo.toString());
                exitDone();
            }
        });
        JSONObject extraJo = new JSONObject();
        try {
            extraJo.putOpt("step", "openExitView_start");
            extraJo.putOpt("func", "VivoUnionSDK.exit");
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJo.toString());
        return true;
    }

    @Override
    public void extendFunc(String content) {
        UniSdkUtils.d(TAG, "ntExtendFunc : " + content);
        JSONObject jo = new JSONObject();
        // If content fails to parse, channel stays empty, so an unparsable request is only logged
        // and gets no reply.
        String channel = "";
        try {
            jo = new JSONObject(content);
            channel = jo.optString("channel");
            if (!TextUtils.isEmpty(channel)
                    && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            // A missing methodId throws and falls into the catch below, which replies when the
            // request named this channel.
            String methodId = jo.getString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);

            if ("launchGameCenter".equals(methodId)) {
                // Opens the game center and sends no reply.
                if (myCtx != null) {
                    UniSdkUtils.d(TAG, "jumpGameCenter");
                    VivoUnionSDK.jumpGameCenter((Activity) myCtx);
                }
            } else if ("getRealNameInfo".equals(methodId)) {
                getRealNameInfo(jo);
            } else if ("setDynamicShortcuts".equals(methodId)) {
                // optBoolean gives false when the key is missing. The value is captured and echoed
                // in the reply with respCode 0, whatever status Vivo reports.
                boolean enable = jo.optBoolean("enable");
                VivoUnionSDK.setDynamicShortcuts(myCtx, enable, new DynamicShortcutsCallback() {
                    @Override
                    public void onDynamicShortcutsStatus(int status) {
                        UniSdkUtils.d(TAG, "setDynamicShortcuts status: " + status);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("methodId", "setDynamicShortcuts");
                            jsonObject.put("enable", enable);
                            jsonObject.put("result", status);
                            jsonObject.put("respCode", 0);
                            jsonObject.put("respMsg", "success");
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if ("onGameTaskNotify".equals(methodId)) {
                // Two request shapes are accepted. A full task needs non-empty id, type and
                // status. Without them, a reminder-only request is accepted when type is "3" and
                // remindTimes is a non-empty array. For example, type "3" with no id and
                // remindTimes [a, b] builds a task holding only those two times, plus the defaults
                // below.
                String id = jo.optString("id");
                String type = jo.optString("type");
                String status = jo.optString("status");
                // The defaults are 1 for currentPart and totalPart, and -1 for progress and
                // leftTime when those keys are absent.
                int currentPart = jo.optInt("currentPart", 1);
                int totalPart = jo.optInt("totalPart", 1);

                int progress = jo.optInt("progress", -1);
                long endTime = jo.optLong("leftTime", -1);
                JSONArray array = jo.optJSONArray("remindTimes");

                GameTaskInfo.Builder builder = new GameTaskInfo.Builder();

                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type) || TextUtils.isEmpty(status)) {
                    // When id, type and status are all present, remindTimes is ignored.
                    if (array == null || array.length() == 0 || !"3".equals(type)) {
                        jo.put("errorMsg", "Required parameter is missing");
                        jo.put("respCode", 1);
                        jo.put("respMsg","fail");
                        // The incomplete task is reported as an error and not sent to Vivo.
                        extendFuncCall(jo.toString());
                        return;
                    } else {
                        long[] times = new long[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            // A non-numeric entry makes getLong throw; the outer catch handles it
                            // and replies with code 10000 if a channel was named.
                            times[i] = array.getLong(i);
                        }
                        builder.setRemindTimes(times);
                    }
                } else {
                    builder.setId(id).setType(type).setStatus(status);
                }
                builder.setProgress(progress).setCurrentPart(currentPart).setTotalPart(totalPart).setLeftTime(endTime);
                // A task that is sent to Vivo gets no reply to the game.
                VivoUnionSDK.onGameTaskNotify(myCtx, builder.build());
            } else if ("channelQueryFaceDetectResult".equals(methodId)) {

                // jo is assigned twice in this method, so the anonymous callback cannot capture
                // it; this alias is the reference the callback writes its result into.
                JSONObject finalObj = jo;
                VivoUnionSDK.queryFaceVerifyResult(myCtx, new FaceVerifyCallback() {
                    @Override
                    public void onGetFaceVerifyResult(int code, long timestamp) {
                        try {
                            // Vivo code 1 means the face check passed. Any other code gives result
                            // false and is passed back as errorCode. respCode is 0 in both cases,
                            // because the query itself completed.
                            if (code == 1) {
                                finalObj.put("result", true);
                            } else {
                                finalObj.put("result", false);
                                finalObj.put("errorCode", code);
                            }
                            finalObj.put("time", timestamp);
                            finalObj.put("respCode", 0);
                            finalObj.put("respMsg","success");
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        extendFuncCall(finalObj.toString());
                    }
                });
            } else if (!TextUtils.isEmpty(channel)) {
                jo.put("respCode", 1);
                jo.put("respMsg", "methodId not exist");
                extendFuncCall(jo.toString());
            }

        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extendFunc json parse error");
            e.printStackTrace();
            // The code-10000 reply is sent only when a channel was named, and a failure while
            // building it is dropped.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    jo.put("respCode", 10000);
                    jo.put("respMsg", "未知错误");
                    extendFuncCall(jo.toString());
                } catch (JSONException e2) {
                }
            }
        }
    }

    /**
     * Answers a getRealNameInfo request by adding the result to the request object itself. Success
     * adds isRealName, age and code 200; failure adds code 199. respCode is 0 in both cases. With
     * a null context this method does nothing and sends no reply.
     */
    private void getRealNameInfo(final JSONObject jsonObject) {
        if (myCtx != null) {
            UniSdkUtils.d(TAG, "getRealNameInfo");
            VivoUnionSDK.getRealNameInfo((Activity) myCtx, new VivoRealNameInfoCallback() {
                @Override
                public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                    UniSdkUtils.d(TAG, "onGetRealNameInfoSucc, isRealName = " + isRealName + ", age = " + age);
                    try {
                        jsonObject.put("isRealName", isRealName);
                        jsonObject.put("age", age);
                        jsonObject.put("respCode", 0);
                        jsonObject.put("respMsg","success");
                        jsonObject.put("code",200);
                        extendFuncCall(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onGetRealNameInfoFailed() {
                    UniSdkUtils.d(TAG, "onGetRealNameInfoFailed");
                    try {
                        jsonObject.put("respCode", 0);
                        jsonObject.put("respMsg", "success");
                        jsonObject.put("code", 199);
                        extendFuncCall(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Age 18 or more counts as an adult, so verified with age 18 gives 0, verified with age 17
     * gives 1, and an unverified user gives 2 whatever the age.
     */
    private int uni2jfRealnameType(boolean isRealName, int age) {
        // realname_type： 0-已实名且已成年；1-已实名且未成年；2-未实名；
        if (isRealName) {
            final int adult = 18;
            if (age >= adult) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public String getUniSDKVersion() {
        return VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

}
