// Stand-in for the maker's push SDK receiver (not available here): the push service's broadcasts
// of a new device id and of a message; a message is shown as a notification unless the app is in
// front, or always once setForceShowMsgOnFront(true) is called.
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
    public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.NOTIFY_MESSAGE";
    private static final String CHANNEL_ID = "push";
    private boolean forceShowMsgOnFront = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NEW_DEVID.equals(intent.getAction())) {
            PushManager.devId = intent.getStringExtra("devid");
            onGetNewDevId(context, PushManager.devId);
        } else if (ACTION_NOTIFY_MESSAGE.equals(intent.getAction())) {
            onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra("title"), intent.getStringExtra("msg")));
        }
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        if (!forceShowMsgOnFront && state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getMsg())
                .setAutoCancel(true);
        nm.notify((int) System.currentTimeMillis(), builder.build());
    }
}
