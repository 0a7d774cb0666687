/*
 * Keeps a process-wide list of callbacks and passes each JSON object to all of them in
 * registration order. Every access locks the list.
 */
package com.netease.ntunisdk.piclib.camera;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RequestCallbackListener {

    private static final List<OnRequestCallback> list = new LinkedList<>();

    public static void notifyAllListener(JSONObject json) {
        synchronized (list) {
            for (OnRequestCallback listener : list) {
                // Callbacks run while the lock is held. Registering a listener twice makes it
                // receive each notification twice.
                listener.extendFunc(json);
            }
        }
    }

    public static void register(OnRequestCallback listener) {
        synchronized (list) {
            list.add(listener);
        }
    }

    public static void unregister(OnRequestCallback listener) {
        synchronized (list) {
            list.remove(listener);
        }
    }

    public interface OnRequestCallback {
        void extendFunc(JSONObject json);
    }
}
