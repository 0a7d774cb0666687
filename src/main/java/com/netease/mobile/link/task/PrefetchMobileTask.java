/*
 * Asks the QuickLogin SDK for the mobile number of the current carrier network and blocks the
 * calling thread until a listener callback or the timeout. The success callback records the number
 * and a carrier name in the shared LinkSession; either callback hands its outcome to a
 * ResultWaiter, which execute reads to build a BindResponse carrying the number in message, or a
 * 404 error.
 */
package com.netease.mobile.link.task;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.helper.ResultWaiter;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;

import org.json.JSONObject;

/**
 * 预取运营商网络手机号
 */
public final class PrefetchMobileTask extends BaseTask<BindResponse> {

    /**
     * Used both as the SDK's prefetch timeout in seconds and, times 1000, as the wait limit in
     * milliseconds.
     */
    private final int timeoutSeconds;
    /**
     * Written from the SDK callbacks: the number on success, null on error.
     */
    String prefetchedNumber;
    final Activity activity;

    public PrefetchMobileTask(Activity activity, ResultCallback<BindResponse> cb) {
        super(null, cb);
        this.activity = activity;
        this.timeoutSeconds = AppConfig.RETRY_COUNT;
    }

    @Override
    public CallResult<BindResponse> execute() {
        // Returns null without touching the SDK when startedFromMain() reports true.
        if (startedFromMain()) {
            return null;
        }
        String accountType = RelatedLoginState.getInstance().accountType;
        QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), accountType);
        Logger2.debugMessage("prefetchMobile: prefetch start");
        quickLogin.setPrefetchNumberTimeout(timeoutSeconds);
        final ResultWaiter<String> waiter = new ResultWaiter<>();
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String ydToken, String mobileNumber) {
                Logger2.debugMessage("prefetchMobile: onGetMobileNumberSuccess: " + ydToken + " " + mobileNumber);
                RelatedLoginState.getInstance().session.prefetchedMobileNum = mobileNumber;
                LinkSession session = RelatedLoginState.getInstance().session;
                // operator name is only kept on a mobile-data network type (1 or 3)
                String operator = null;
                // Below API 19 the network is not queried and operatorName is set to null.
                if (Build.VERSION.SDK_INT >= 19) {
                    JSONObject networkType = AuthnHelper.getInstance(activity).getNetworkType(activity);
                    // optInt yields 0 for a missing field, which matches no branch and leaves the
                    // operator null.
                    int operatorType = networkType.optInt("operatortype");
                    if (operatorType == 1) {
                        operator = "china_mobile";
                    } else if (operatorType == 2) {
                        operator = "china_unicom";
                    } else if (operatorType == 3) {
                        operator = "china_telecom";
                    }
                    int netType = networkType.optInt("networktype");
                    // Example: operatortype 2 with networktype 2 first maps to china_unicom, then
                    // is reset to null here.
                    if (netType != 1 && netType != 3) {
                        operator = null;
                    }
                }
                // Overwrites any earlier operator name, including with null.
                session.operatorName = operator;
                prefetchedNumber = mobileNumber;
                waiter.setResult(mobileNumber);
            }

            @Override
            public void onGetMobileNumberError(String ydToken, String msg) {
                Logger2.debugMessage("prefetchMobile: onGetMobileNumberError: " + ydToken + " " + msg);

                prefetchedNumber = null;
                // Releases the waiter with null so execute falls through to the 404 error without
                // waiting out the timeout.
                waiter.setResult(null);
            }
        });
        waiter.timeoutMillis = timeoutSeconds * 1000;
        waiter.await();
        Logger2.debugMessage("prefetchMobile: mPrefetchResult = " + prefetchedNumber);
        // Tests the waiter's result, so an empty number string is treated like an error.
        if (!TextUtils.isEmpty(waiter.result)) {
            BindResponse response = new BindResponse();
            response.code = 0;
            response.message = prefetchedNumber;
            return new CallResult<BindResponse>().setData(response);
        } else {
            return new CallResult<BindResponse>().setError(404, "");
        }
    }
}
