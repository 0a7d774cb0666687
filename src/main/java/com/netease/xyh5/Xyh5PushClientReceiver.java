/*
 * Push receiver that records each device ID handed to onGetNewDevId. For every incoming message it
 * sets the force-show-on-front flag before the base class handles it.
 */
package com.netease.xyh5;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

/**
 * 自定义的推送通知消息接收器的示例代码。游戏需继承该类型，并在AndroidManifest.xml里面注册
 */
public class Xyh5PushClientReceiver extends PushClientReceiver {

    /**
     * Overwritten on each onGetNewDevId call; it stays "" until the first ID arrives and is kept
     * only in memory.
     */
    public static String DEVID = "";
    public static final String TAG = "NGPush_Receiver";
    @Override
    public void onGetNewDevId(Context context, String newdevid) {
        // 获取并保存设备号（通道号）
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regid:" + newdevid);
        DEVID = newdevid;
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG,"notifyMessage=" + notifyMessage);

        // Set before delegating so that the base class's handling of this message sees the flag.
        setForceShowMsgOnFront(true);
        super.onReceiveNotifyMessage(context, notifyMessage);
    }
}
