/*
 * Process-wide singleton holding the related-login flow's state: the current LinkSession,
 * configuration, app info, guide response, handler and a disabled callback. Callers write most
 * fields directly, while setUserData replaces the session only when the user's credentials change.
 * Only the logout flag is accessed under the instance lock; the other fields have no
 * synchronization. getAppInfo and getGuideText depend on context having been assigned.
 */
package com.netease.mobile.link.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mobile.link.R;
import com.netease.mobile.link.UserData;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.StubRelatedLoginHandler;

import java.util.ArrayList;

public class RelatedLoginState {

    /**
     * Created by the first getInstance call and never replaced.
     */
    private static RelatedLoginState instance;

    private boolean logout = false;

    public String hostId;
    public String deviceId;
    public String countryCodesHash;
    public String subAppKey;
    public String appChannel;
    public String loginChannel;
    public String accountType;
    public String extraText;

    public boolean disabled;
    public boolean enabled;
    public boolean returnSuccess = true;
    public boolean debug = false;
    public OnRelatedLoginDisabledCallback disabledCallback;
    public LinkSession session;
    public ConfigResponse loginInfo;
    public AppInfo appInfo;
    public Context context;
    public CheckGuideResp guideResp = new CheckGuideResp();
    public RelatedLoginHandler loginHandler = new StubRelatedLoginHandler();

    /**
     * Installing a callback also sets disabled; clearDisabledCallback resets both.
     */
    public static void setDisabledCallback(OnRelatedLoginDisabledCallback callback) {
        RelatedLoginState.getInstance().disabled = true;
        getInstance().disabledCallback = callback;
    }

    public static void clearDisabledCallback() {
        getInstance().disabled = false;
        getInstance().disabledCallback = null;
    }

    /**
     * Does nothing unless both uid and ticket are non-empty. If uid, ticket and forceUpdateTicket
     * all match the current session, that session is kept and only its pendingResult is cleared.
     * Otherwise a fresh session copied from userData replaces it and the logout flag is reset.
     */
    public final void setUserData(UserData userData) {
        if (!TextUtils.isEmpty(userData.uid) && !TextUtils.isEmpty(userData.ticket)) {
            if (session != null && TextUtils.equals(userData.uid, session.uid) && TextUtils.equals(userData.ticket, session.ticket) && TextUtils.equals(userData.forceUpdateTicket, session.forceUpdateTicket)) {
                session.pendingResult = null;
                return;
            }

            session = new LinkSession();
            session.uid = userData.uid;
            session.ticket = userData.ticket;
            session.isMpayTicket = userData.isMpayTicket;
            session.roleId = userData.roleId;
            session.hostId = userData.hostId;
            session.forceUpdateTicket = userData.forceUpdateTicket;

            setLogout(false);
        }
    }

    /**
     * Synchronized together with isLogout so that threads see the flag consistently.
     */
    public final synchronized void setLogout(boolean value) {
        Logger2.debugMessage("Enter setLogout: " + String.valueOf(value));
        logout = value;
    }

    public final void setReturnSuccess(boolean value) {
        Logger2.debugMessage("Enter setReturnSuccess: " + String.valueOf(value));
        returnSuccess = value;
    }

    public final synchronized boolean isLogout() {
        return logout;
    }

    /**
     * This and the next two accessors return null while no session exists.
     */
    public final String getPrefetchedMobileNum() {
        if (session == null) {
            return null;
        }
        return session.prefetchedMobileNum;
    }

    public final String getBoundMobileNum() {
        if (session == null) {
            return null;
        }
        return session.maskBoundMobileNum;
    }

    public final String getHistoryMobileNum() {
        if (session == null) {
            return null;
        }
        return session.maskHistoryMobileNum;
    }

    /**
     * Null-safe; the validity rules are in LinkSession.isValid.
     */
    public final boolean isSessionValid() {
        return session != null && session.isValid();
    }

    public final boolean isTicketMissing() {
        // No bound phone: the ticket alone starts a first bind.
        return session != null && TextUtils.isEmpty(session.maskBoundMobileNum);
    }

    private RelatedLoginState() {

    }

    /**
     * Creation happens under the class lock, so two threads cannot build separate instances.
     */
    public static RelatedLoginState getInstance() {
        synchronized (RelatedLoginState.class) {
            if (instance == null) {
                instance = new RelatedLoginState();
            }
        }
        return instance;
    }

    /**
     * Lazily creates an empty ConfigResponse, so the result is never null.
     */
    public final ConfigResponse getLoginInfo() {
        if (loginInfo == null) {
            loginInfo = new ConfigResponse();
        }
        return loginInfo;
    }

    /**
     * Built once from the current context. A null context still yields an AppInfo with fallback
     * values, and later changes to context don't rebuild it.
     */
    public final AppInfo getAppInfo() {
        if (appInfo == null) {
            appInfo = new AppInfo(context);
        }
        return appInfo;
    }

    public final boolean isLoginAvailable() {
        return !TextUtils.isEmpty(accountType) && ViewUtils.isQuickLoginAvailable();
    }

    /**
     * Falls back to a string resource when the server gave no guide text; context must be non-null
     * in that case.
     */
    public final String getGuideText() {
        String text = guideResp.guideText;
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.mobile_link__related_login_guide_mobile_hint2);
        }
        return text;
    }

    public static ArrayList<String> createStringList() {
        return new ArrayList<>();
    }
}
