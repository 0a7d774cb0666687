package com.netease.ntunisdk.core.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the device read from the system for the whole process, reached without a Context
 * of the caller's.
 */
public class DeviceInfoCache {

    /** The process's Application, which the public SDK gives no static way to reach. */
    private static Context app() {
        try {
            // Reflection errors become an unchecked IllegalStateException, so callers need no try.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The connected network's ConnectivityManager.TYPE_* value, or -1 with no connected network.
     */
    public static int getNetworkTypeInt() {
        NetworkInfo info = ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Only a connected network counts; one that is still connecting gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static class NetworkManager {
        private static final NetworkManager instance = new NetworkManager();

        public static NetworkManager getInstance() {
            return instance;
        }

        /**
         * Tells the listener of every connectivity change from now on: onConnected with the new
         * network type, or onDisconnected when no network is left.
         */
        public void registerListener(final NetworkChangeListener listener) {
            // Registered on the Application, so it outlives any Activity. Each call adds another
            // receiver, so registering a listener twice calls it twice. The broadcast is sticky,
            // so it also fires soon after registering.
            app().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The type is read again from the system, not from the intent.
                    int type = getNetworkTypeInt();
                    if (type == -1) {
                        listener.onDisconnected();
                    } else {
                        listener.onConnected(type);
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        public interface NetworkChangeListener {
            void onConnected(int networkType);

            void onDisconnected();
        }
    }
}
