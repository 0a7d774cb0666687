/*
 * Asks a remote endpoint, on its own thread, for a user's permission state and reports the outcome
 * through a callback. run builds a GET URL from the game id, user name and channel JSON, fetches
 * it, then parses the JSON reply. Each path through parseResult ends in a call to onSuccess or
 * onError. The callback is invoked on this worker thread, not on the thread that created or
 * started the task.
 */
package com.netease.ntunisdk.child.protecion.query;

import android.text.TextUtils;

import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.core.Const;
import com.netease.ntunisdk.child.protecion.core.Logger;
import com.netease.ntunisdk.child.protecion.core.UrlConnectImpl;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckTask extends Thread {
    private static final String TAG = "ChildProtection#CheckTask";

    private static final String Api = "/parents_auth/query";

    private CheckCallback mChildProtectionCallback;
    private String mGameId;
    private String mUserName;
    private String mChlSDKJson;

    public CheckTask(String gameId, String userName, String chlSDKJson, CheckCallback callback) {
        mGameId = gameId;
        mChlSDKJson = chlSDKJson;
        mUserName = userName;
        mChildProtectionCallback = callback;
    }

    @Override
    public void run() {
        // The three steps must run in this order: the URL carries the query parameters, and
        // parseResult handles an empty fetch result as an error.
        String url = getUrl();

        String result = check(url);

        parseResult(result);
    }

    private String getUrl() {
        String host = Const.DEFAULT_HOST;
        // The fixed host and the API path are joined first, and encodeQs then appends the three
        // parameters as a query string.
        String current = host + Api;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("game_id", mGameId);
        params.put("username", mUserName);
        params.put("chl_sdk_json", mChlSDKJson);
        return UrlConnectImpl.encodeQs(current, params);
    }

    /**
     * 向防沉迷联网，查询角色权限
     */
    private String check(String url) {
        // An empty URL skips the network call and returns "", which parseResult turns into
        // ERROR_PARAMETERS.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Logger.d(TAG, "url:" + url);
        return UrlConnectImpl.get(url);
    }

    private void parseResult(String result) {
        // An empty result, from an empty URL or an empty reply, is reported as ERROR_PARAMETERS
        // with an empty message.
        if (TextUtils.isEmpty(result)) {
            mChildProtectionCallback.onError(CheckCallback.ERROR_PARAMETERS, "");
        } else {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // A missing "code" becomes -1, so a reply without it takes the error branch with
                // its "msg" text, or with "" if that is absent.
                int code = jsonObj.optInt("code", -1);
                if (0 == code) {
                    // Missing fields fall back to status 0 and an empty redirect URI.
                    int status = jsonObj.optInt("status", 0);
                    String redirectUri = jsonObj.optString("redirect_uri", "");
                    mChildProtectionCallback.onSuccess(status, redirectUri);
                } else {
                    String message = jsonObj.optString("msg", "");
                    mChildProtectionCallback.onError(code, message);
                }
            } catch (Exception e) {
                // Unparsable JSON is reported as ERROR_UNKNOWN. So is any exception thrown by the
                // callbacks above, which then leads to a second callback call.
                mChildProtectionCallback.onError(CheckCallback.ERROR_UNKNOWN, "");
            }
        }
    }
}
