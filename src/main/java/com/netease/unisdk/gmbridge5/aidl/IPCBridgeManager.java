/*
 * Outgoing messages go through send, which queues them in mPending while mPage is null and flushes
 * them in order once onServiceConnected has registered mReceiver as the reply channel. Replies
 * arrive on mReceiver on the main thread and go to handle. mBound makes repeated bind or unbind
 * calls do nothing, and unbind drops mPage, so later sends queue until the next connection.
 */
package com.netease.unisdk.gmbridge5.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.log.NgLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The game's side of the link to a GM page in its own process: binds GMRemoteService, sends the
 * game's messages to the page (kept until the link is up) and hands the page's calls on: its
 * close to the close listener, its questions to the SDKs ("source":"gmbridge"), the rest to the game.
 */
public class IPCBridgeManager {
    private static final String TAG = "gm_bridge";
    private final Context mContext;
    /**
     * Messages sent before the service connected, in send order; flushed and cleared in
     * onServiceConnected.
     */
    private final List<String> mPending = new ArrayList<>();
    private Messenger mPage;
    private boolean mBound;

    private final Messenger mReceiver = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GMRemoteService.MSG_JSON) {
                handle(msg.getData().getString("json"));
            }
        }
    });

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPage = new Messenger(service);
            Message register = Message.obtain(null, GMRemoteService.MSG_REGISTER);
            register.replyTo = mReceiver;
            try {
                // Registering before the flush lets the remote side set its callback before it
                // handles any queued page message, since both go through the same ordered handler.
                mPage.send(register);
            } catch (RemoteException e) {
                NgLog.e(TAG, "register RemoteException : " + e.getMessage());
            }
            // mPage is already set here, so each send goes straight out instead of requeueing.
            for (String json : new ArrayList<>(mPending)) {
                send(json);
            }
            mPending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Sends queue again from here; for a still-bound BIND_AUTO_CREATE service Android
            // reconnects and calls onServiceConnected again, which flushes them.
            mPage = null;
        }
    };

    public IPCBridgeManager(Context context) {
        mContext = context;
    }

    public void bind() {
        if (!mBound) {
            // bindService returns false when the service can't be bound; mBound then stays false,
            // so a later bind tries again.
            mBound = mContext.bindService(new Intent(mContext, GMRemoteService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind() {
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
            mPage = null;
        }
    }

    public void send(String json) {
        if (mPage == null) {
            mPending.add(json);
            return;
        }
        try {
            mPage.send(GMRemoteService.message(GMRemoteService.MSG_JSON, json));
        } catch (RemoteException e) {
            NgLog.e(TAG, "send RemoteException : " + e.getMessage());
        }
    }

    private void handle(String json) {
        try {
            JSONObject msg = new JSONObject(json);
            SdkBase sdk = SdkMgr.getInst();
            // A close goes to the listener; a message with "source":"gmbridge" goes to
            // ntExtendFunc, any other to extendFuncCall. Malformed JSON, or a null SdkMgr instance
            // on the last two paths, ends in the catch and is only logged.
            if ("onWebClose".equals(msg.optString("methodId"))) {
                if (GmBridge.sWebCloseListener != null) {
                    GmBridge.sWebCloseListener.onWebClose();
                }
            } else if ("gmbridge".equals(msg.optString("source"))) {
                sdk.ntExtendFunc(json);
            } else {
                sdk.extendFuncCall(json);
            }
        } catch (Exception e) {
            NgLog.e(TAG, "handle Exception : " + e.getMessage());
        }
    }
}
