/*
 * Singleton entry point that sets up and runs the mobile-linking screens. init stores the host
 * activity and fills the shared RelatedLoginState, skin, sound player and analytics tracker, so it
 * must run before the instance methods that open screens. verifyMobileLink, updateMobileLink,
 * showMobileLink and forceUpdateMobileLink all go through linkMobile with a type code; linkMobile
 * checks the user data, starts an analytics transaction, opens MobileLinkActivity and turns its
 * LinkCallback events into Callback result codes. checkGuideInLogin reads the handler set by
 * setRelatedLoginHandler and may open the guide screen. The static setters change AppConfig
 * globals that later calls read.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mcount.MCountKeyData;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.AppInfo;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.relatelogin.CheckGuideCallback;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mobile.link.skin.SkinManager;
import com.netease.mobile.link.store.LinkConfigStore;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.SoundPlayer;

import java.util.HashMap;

/**
 * 登录手机SDK
 *
 */
public class MobileLink {
    /**
     * volatile so that a thread reading a non-null instance in the double-checked lock sees it
     * fully constructed.
     */
    private static volatile MobileLink instance;

    /**
     * Set only by init; every screen open and orientation read in this class uses it.
     */
    private Activity activity;
    private MobileLink() {
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from both creating one.
     */
    public static MobileLink getInst() {
        if (instance == null) {
            synchronized (MobileLink.class) {
                if (instance == null) {
                    instance = new MobileLink();
                }
            }
        }
        return instance;
    }

    /**
     * 启用一键登录
     */
    public static void enableOnePass(String type) {
        // Static and unchecked: the type is written straight onto the shared state.
        RelatedLoginState.getInstance().accountType = type;
    }

    public static String getMobileLinkHost() {
        return AppConfig.BASE_URL;
    }

    /**
     * 获取SDK版本的信息
     */
    public static String getVersion() {
		return "1.9.0";
    }

    /**
     * 设置MCount相关数据
     */
    public static void setMCountHost(String host, String backupHost, String dnsEntryHost, String anycastIp,
            String anycastHostName) {

        // Primary and backup hosts must both be non-empty, or this group is skipped; the
        // DNS/anycast group below needs all three values and is applied on its own.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(backupHost)) {
            new MCountKeyData(AppConfig.APP_KEY, "mobile_link", host, backupHost);
        }

        if (!TextUtils.isEmpty(dnsEntryHost) && !TextUtils.isEmpty(anycastIp) && !TextUtils.isEmpty(anycastHostName)) {
            new MCountKeyData(dnsEntryHost, anycastIp, anycastHostName);
        }
    }

    /**
     * 设置服务器地址
     */
    public static void setMobileLinkHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            // Expects a bare host name, since the scheme is prepended; a null or empty host leaves
            // BASE_URL unchanged.
            AppConfig.BASE_URL = "https://" + host;
        }
    }

    public static void setSkin(String url) {
        Logger2.debugMessage("Enter setSkin : " + url);
        // Only stores the value; it takes effect at the next init or updateSkin, which pass
        // DEFAULT_CHANNEL to SkinManager.
        AppConfig.DEFAULT_CHANNEL = url;
    }

    /**
     * 更新皮肤
     *
     * @param activity   activity对象
     * @param skinConfig 皮肤的config
     */
    public static void updateSkin(Activity activity, String skinConfig) {
        Logger2.debugMessage("Enter updateSkin : " + skinConfig);
        // Stored before being applied, so a later init reuses the same skin config.
        AppConfig.DEFAULT_CHANNEL = skinConfig;
        SkinManager
                .getInstance(activity)
                .setSkin(activity, AppConfig.DEFAULT_CHANNEL);
    }

    /**
     * 检查是否有关联手机号引导
     *
     * @param callback 检查回调
     */
    public void checkGuideInLogin(final UserData userData, final CheckGuideCallback callback) {
        Logger2.debugMessage("checkGuideInLogin... " + userData);

        final RelatedLoginHandler loginHandler = RelatedLoginState.getInstance().loginHandler;
        final UserConfig config = loginHandler.getUserConfig();
        // The guide screen is opened only when the config asks to guide the user and related login
        // is off; every other combination answers true at once without opening anything.
        final boolean preCheckGuide = config.mGuideRelatedMobile && !config.mRelatedLoginEnabled;
        if (!preCheckGuide) {
            Logger2.debugMessage("checkGuideInLogin preCheckGuide: " + false);
            callback.onResult(true);
            return;
        }

        RelatedLoginState.getInstance().setUserData(userData);
        // The caller's requested orientation is saved to AppConfig before the screen opens.
        AppConfig.SCREEN_ORIENTATION = activity.getRequestedOrientation();
        // Type 11 opens the guide flow rather than a linking flow.
        MobileLinkActivity.open(activity, 11, new LinkCallback() {
            @Override
            public void onSkip() {
                Logger2.debugMessage("checkGuideInLogin onClose");
                finishCheck();
            }

            @Override
            public void onResult(String msg) {
                Logger2.debugMessage("checkGuideInLogin onSuccess: " + msg);
                callback.onResult(true);
            }

            @Override
            public void onError(int errorCode) {
                Logger2.debugMessage("checkGuideInLogin onFailure: " + errorCode);
                finishCheck();
            }

            @Override
            public void onFinish() {
                Logger2.debugMessage("checkGuideInLogin onLogout");
                finishCheck();
            }

            // Skip, error and finish all end here: login may go on unless the guide response in
            // shared state marks the guide as forced.
            private void finishCheck() {
                final boolean shouldLogin = !RelatedLoginState.getInstance().guideResp.isForceGuide();
                callback.onResult(shouldLogin);
            }
        });
    }

    public void forceUpdateMobileLink(UserData userData, Callback callback) {
        // Type 4 makes linkMobile also require forceUpdateTicket.
        linkMobile(4, userData, callback);
    }

    /**
     * 登录手机初始化
     *
     * @param activity     activity对象
     * @param subAppKey    子项目标示
     * @param appChannel   应用渠道
     * @param loginChannel 自动登录账号对应的登录渠道
     */
    public void init(Activity activity, String subAppKey, String appChannel, String loginChannel) {
        // Debug logging defaults to off.
        init(activity, subAppKey, appChannel, loginChannel, false);
    }

    /**
     * 登录手机初始化
     *
     * @param activity     activity对象
     * @param subAppKey    子项目标示
     * @param appChannel   应用渠道
     * @param loginChannel 自动登录账号对应的登录渠道
     * @param debug        是否开启调试模式
     */
    public void init(Activity activity, String subAppKey, String appChannel, String loginChannel, boolean debug) {
        // Runs first so that the one-time tracker setup below reads the new debug flag from shared
        // state.
        setDebug(debug);
        this.activity = activity;
        RelatedLoginState state = RelatedLoginState.getInstance();
        // The shared state fields are written together under the class lock.
        synchronized (RelatedLoginState.class) {
            state.context = activity.getApplicationContext();
            state.appInfo = new AppInfo(state.context);
            state.subAppKey = subAppKey;
            state.appChannel = appChannel;
            state.loginChannel = loginChannel;
            // The country-code hash is read back from the local config store on every init.
            state.countryCodesHash = new LinkConfigStore().getValue("country_codes_hash_key");
        }
        SkinManager
                .getInstance(activity)
                .setSkin(activity, AppConfig.DEFAULT_CHANNEL);
        // The sound player is initialised only for this login channel.
        if ("netease".equals(loginChannel)) {
            SoundPlayer.getInstance().init(this.activity);
        }
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // Tracker setup runs once per process; later init calls skip to the basic event info
        // below, which is rebuilt each time so game_id follows the latest subAppKey.
        if (!tracker.initialized) {
            tracker.initialized = true;
            tracker.appKey = AppConfig.APP_KEY;
            tracker.productName = "mobile_link";
            // The debug flag set by setDebug just above.
            tracker.getMCount().setDebugMode(RelatedLoginState.getInstance().debug);
            tracker.getMCount().setMapFileEncryptInDebug(true);
            tracker.getMCount().setSubAppKey(subAppKey);
            tracker.getMCount().setAppChannel(appChannel);
            tracker.getMCount().setLoginChannel(loginChannel);
            tracker.getMCount().init(activity, 0, "mcount_mobile_link.json");
        }
        tracker.basicEventInfo.clear();
        tracker.basicEventInfo.put("app_ver", "1.9.0");
        tracker.basicEventInfo.put("game_id", subAppKey);
        tracker.getMCount().setBasicEventInfoMap(tracker.basicEventInfo);
    }

    public void linkMobile(int type, final UserData userData, final Callback callback) {
        // userData is dereferenced here, so a null userData throws before any callback runs.
        Logger2.debugMessage("linkMobile: " + type + " " + userData.uid + " " + userData.roleId + " " + userData.hostId);
        // starts a fresh analytics transaction for this api entry
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.getMCount().clearCurrentTransactionId();
        tracker.getMCount().startTransaction(activity);
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("type", "linkMobile");
        if (tracker.initialized) {
            // The transaction is started again only if the tracker is initialised and still has no
            // id; api_entry is logged only after tracker setup.
            if (tracker.getCurrentTransactionId() == null) {
                tracker.getMCount().startTransaction(activity);
            }
            tracker.getMCount().logEvent(activity, "api_entry", data);
        }

        // Wraps the caller's callback: a null callback is tolerated, and the user id set just
        // below is cleared after every result, so it lasts only for this flow.
        final Callback finishCallback = new Callback() {
            @Override
            public void onFinish(int code, int bindMobileState) {
                Logger2.debugMessage("linkMobile onFinish: " + code + " " + bindMobileState);
                if (callback != null) {
                    callback.onFinish(code, bindMobileState);
                }
                AnalyticsTracker.getInstance().setUserId(null);
            }
        };

        AnalyticsTracker.getInstance().setUserId(userData.uid);
        // Precondition failures open no screen and report ERROR_UNKNOWN with state 0; for example
        // forceUpdateMobileLink with an empty forceUpdateTicket reports onFinish(999, 0).
        if (ViewUtils.isActivityGone(activity)
                || TextUtils.isEmpty(userData.uid)
                || TextUtils.isEmpty(userData.ticket)
                || (type == 4 && TextUtils.isEmpty(userData.forceUpdateTicket))) {
            finishCallback.onFinish(Callback.ERROR_UNKNOWN, 0);
            return;
        }

        AppConfig.SCREEN_ORIENTATION = activity.getRequestedOrientation();

        RelatedLoginState.getInstance().setUserData(userData);

        // Skip maps to CANCEL, a result to SUCCESS with bind state 1, and finish to
        // ERROR_LOGIN_INVALID.
        MobileLinkActivity.open(activity, type, new LinkCallback() {

            @Override
            public void onSkip() {
                finishCallback.onFinish(Callback.CANCEL, 0);
            }

            @Override
            public void onResult(String message) {
                Logger2.debugMessage("MobileLinkInnerCallback onSuccess: " + message);
                finishCallback.onFinish(Callback.SUCCESS, 1);
            }

            @Override
            public void onError(int error) {
                Logger2.debugMessage("MobileLinkInnerCallback onFailure: " + error);
                int err;
                // maps the inner error codes to the public result codes
                switch (error) {
                    case 100:
                        err = Callback.CANCEL;
                        break;
                    case 103:
                        err = Callback.ERROR_NETWORK;
                        break;
                    default:
                        err = Callback.ERROR_UNKNOWN;
                        break;
                }
                finishCallback.onFinish(err, 0);
            }

            @Override
            public void onFinish() {
                finishCallback.onFinish(Callback.ERROR_LOGIN_INVALID, 0);
            }
        });
    }

    /**
     * 设置打印日志开关
     *
     * @param debug true显示debug日志 false不显示debug日志
     */
    public void setDebug(boolean debug) {
        // Logger, shared state and tracker are switched together so they agree on the flag.
        Logger2.setDebugEnabled(debug);
        RelatedLoginState.getInstance().debug = debug;
        AnalyticsTracker.getInstance().getMCount().setDebugMode(debug);
    }

    /**
     * 设置登录处理类
     */
    public void setRelatedLoginHandler(RelatedLoginHandler loginHandler) {
        // Must be set before checkGuideInLogin, which reads this handler's UserConfig directly.
        RelatedLoginState.getInstance().loginHandler = loginHandler;
    }

    public void showMobileLink(UserData userData, Callback callback) {
        // Type 3 is the plain show flow.
        linkMobile(3, userData, callback);
    }

    /**
     * 在用户中心的登录手机入口调用
     *
     * @param netEaseId        网易id
     * @param ticket        票据
     * @param callback      callback回调
     */
    public void showMobileLinkInUserCenter(String netEaseId, String ticket, boolean bindMobileState, final Callback callback,
                                           OnRelatedLoginDisabledCallback disabledCallback) {
        Logger2.debugMessage("showMobileLinkInUserCenter... " + netEaseId);

        // The disabled callback stays on shared state for the whole flow and is cleared only after
        // the caller's callback has run.
        RelatedLoginState.setDisabledCallback(disabledCallback);

        // The id is suffixed to form the uid, and the ticket is marked before the flow starts.
        final UserData userData = new UserData(netEaseId + "@accounts.example", ticket, null, null)
                .markedMpayTicket();
        showMobileLink(userData, new Callback() {
            @Override
            public void onFinish(int code, int bindMobileState) {
                callback.onFinish(code, bindMobileState);
                RelatedLoginState.clearDisabledCallback();
            }
        });
    }

    /**
     * 更新手机号
     *
     * @param userData 用户数据
     * @param callback callback回调
     */
    public void updateMobileLink(UserData userData, Callback callback) {
        // Type 2 is the update flow.
        linkMobile(2, userData, callback);
    }

    public void verifyMobileLink(UserData userData, Callback callback) {
        // Type 1 is the verify flow.
        linkMobile(1, userData, callback);
    }
}
