/*
 * Takes a game id, a user name and an access token, passes them with a callback to a new
 * CheckTask, and starts it. getVersion returns the fixed version string.
 */
package com.netease.ntunisdk.child.protecion;

import com.netease.ntunisdk.child.protecion.core.Logger;
import com.netease.ntunisdk.child.protecion.query.CheckTask;

/**
 * 青少年防沉迷-是否已接受授权的请求
 */
public class ChildProtection {

    private static final String TAG = "ChildProtection";

    public static final String VERSION ="1.0.0";

    /**
     * @param callback 回调
     */
    public void check(String jfGameId, String userName, String accessToken, CheckCallback callback){
        Logger.d(TAG,"start check");
        // Logger.d prints nothing unless debug logging is on, so the token shows up only in debug
        // logs.
        Logger.d(TAG,"start check:" + accessToken + ",jfGameId：" + jfGameId);
        CheckTask checkTask = new CheckTask(jfGameId, userName, accessToken, callback);
        checkTask.start();
    }

    public static String getVersion() {
        return VERSION;
    }

}
