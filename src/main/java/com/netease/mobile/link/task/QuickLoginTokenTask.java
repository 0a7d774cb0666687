/*
 * Obtains a one-pass login token and secret from the QuickLogin SDK for the account type in
 * RelatedLoginState, blocking until a callback arrives or the timeout passes, and returns them as
 * a TokenResult or a 404 error.
 */
package com.netease.mobile.link.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.helper.ResultWaiter;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public final class QuickLoginTokenTask extends BaseTask<QuickLoginTokenTask.TokenResult> {

    /**
     * Read from AppConfig.RETRY_COUNT and used as seconds for the wait; for example 5 gives a 5000
     * ms limit.
     */
    private final int timeoutSeconds;
    private final Activity activity;

    public QuickLoginTokenTask(Activity activity, ResultCallback<TokenResult> cb) {
        super(null, cb);
        this.activity = activity;
        this.timeoutSeconds = AppConfig.RETRY_COUNT;
    }

    /**
     * Every failure path stores null in the waiter: the error callback, a token or secret that is
     * null or empty, and an exception thrown by onePass.
     */
    private TokenResult fetchToken(QuickLogin quickLogin) {
        final ResultWaiter<TokenResult> waiter = new ResultWaiter<>();
        try {
            quickLogin.onePass(new QuickLoginTokenListener() {
                @Override
                public void onGetTokenSuccess(String token, String secret) {
                    TokenResult result = null;
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
                        result = new TokenResult(token, secret);
                    }
                    waiter.setResult(result);
                }

                @Override
                public void onGetTokenError(String ydToken, String msg) {
                    waiter.setResult(null);
                }
            });
        } catch (Exception e) {
            waiter.setResult(null);
        }
        waiter.timeoutMillis = timeoutSeconds * 1000;
        waiter.await();
        return waiter.result;
    }

    @Override
    public CallResult<TokenResult> execute() {
        // Returns null without calling the SDK when startedFromMain() reports true.
        if (startedFromMain()) {
            return null;
        }
        String accountType = RelatedLoginState.getInstance().accountType;
        QuickLogin quickLogin = QuickLogin.getInstance(activity.getApplicationContext(), accountType);
        TokenResult token = fetchToken(quickLogin);
        // A null token maps to error code 404 with an empty message.
        if (token == null) {
            return new CallResult<TokenResult>().setError(404, "");
        } else {
            return new CallResult<TokenResult>().setData(token);
        }
    }

    /**
     * Immutable pair of the token and secret; both are non-empty when built by fetchToken.
     */
    public static final class TokenResult {
        public final String token;
        public final String secret;

        public TokenResult(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }
}
