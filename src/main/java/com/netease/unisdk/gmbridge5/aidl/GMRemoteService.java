package com.netease.unisdk.gmbridge5.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.IWebCloseListener;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.log.NgLog;

import org.json.JSONObject;

/**
 * Runs in the GM page's own process (GmSettings.GM_WEBVIEW_SINGLE_PROCESS). The game's process
 * binds it (IPCBridgeManager) and registers itself; the game's messages reach the page here, and
 * the page's calls for the game go back through callback.
 */
public class GMRemoteService extends Service {
    private static final String TAG = "gm_bridge";
    /**
     * Message kinds shared with IPCBridgeManager; both sides must keep the same numbers.
     */
    static final int MSG_REGISTER = 1;
    static final int MSG_JSON = 2;

    /** The game's process, once it has registered; null before. */
    public static Callback callback;

    public static class Callback {
        private final Messenger mGame;

        Callback(Messenger game) {
            mGame = game;
        }

        public void call(String json) throws RemoteException {
            mGame.send(message(MSG_JSON, json));
        }
    }

    /**
     * Both directions carry one JSON string under the key json in the message's data Bundle.
     */
    static Message message(int what, String json) {
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("json", json);
        msg.setData(data);
        return msg;
    }

    /**
     * Main looper, so the page's activity is only touched on this process's main thread.
     */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each register replaces the callback, so the game process that registered last gets
            // the page's calls.
            if (msg.what == MSG_REGISTER && msg.replyTo != null) {
                callback = new GMRemoteService.Callback(msg.replyTo);
                // In the page's own process the game has set no close listener: the close goes back to the game.
                if (GmBridge.sWebCloseListener == null) {
                    // Installed once; it reads the static callback at close time, so it reaches
                    // the game that registered last.
                    GmBridge.sWebCloseListener = new IWebCloseListener() {
                        @Override
                        public void onWebClose() {
                            try {
                                callback.call("{\"methodId\":\"onWebClose\"}");
                            } catch (RemoteException e) {
                                NgLog.e(TAG, "onWebClose RemoteException : " + e.getMessage());
                            }
                        }
                    };
                }
            } else if (msg.what == MSG_JSON) {
                deliver(msg.getData().getString("json"));
            }
        }
    });

    /** The game's message to the open page, as Sdkgmbridge hands it when the page is in the game's process. */
    private static void deliver(String json) {
        // Only the page open now gets the message; with none, it is dropped, not kept.
        GMWebviewActivity page = GMWebviewActivity.getInstance();
        if (page == null) {
            NgLog.w(TAG, "no page for " + json);
            return;
        }
        JSONObject msg;
        try {
            msg = new JSONObject(json);
        } catch (Exception e) {
            NgLog.e(TAG, "deliver Exception : " + e.getMessage());
            return;
        }
        // Unknown methodIds are ignored.
        String methodId = msg.optString("methodId");
        if ("gmbridge_call_js".equals(methodId)) {
            page.jsCallback(msg.optString("params"), "gmsdk.gmbridge_call_js");
        } else if ("getUserTicketRes4gm".equals(methodId)) {
            // Ticket answers go to the function the page registered; with none set, the answer is
            // dropped.
            if (!TextUtils.isEmpty(GMWebviewActivity.getUserTicketCallbackFunc)) {
                page.jsCallback(msg.optString("result"), GMWebviewActivity.getUserTicketCallbackFunc);
            }
        } else if ("gmbridgeRes".equals(methodId)) {
            String jsCallback = page.getJScallback(msg.optString("method"));
            if (!TextUtils.isEmpty(jsCallback)) {
                page.jsCallback(msg.optString("result"), jsCallback);
            }
        } else if ("ntDestroy".equals(methodId)) {
            page.finish();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same Messenger, so all clients share one handler.
        return mMessenger.getBinder();
    }
}
