/*
 * Keeps string values in a private SharedPreferences file and tracks the written keys, newest
 * first, in an in-memory list mirrored as a JSON array under the "head" key. The constructor
 * reloads that list, getValue answers only for keys in it, and putValue stores the value and the
 * reordered list in one editor applied asynchronously.
 */
package com.netease.mobile.link.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import com.netease.mobile.link.log.Logger2;

// content -> value: string
// head -> value: string [] json
public class PrefsHistoryStore {

    /**
     * Stays false when the context is null, so getValue then returns "" and putValue returns
     * false.
     */
    private boolean initialized = false;
    private SharedPreferences prefs;
    private final ArrayList<String> history;

    public PrefsHistoryStore(Context context, String name) {
        synchronized (PrefsHistoryStore.class) {
            history = new ArrayList<String>();
            if (context != null) {
                prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                String headjson = prefs.getString("head", "");
                try {
                    // Set before parsing, so a malformed head still leaves the store writable with
                    // whatever keys were read before the failure.
                    initialized = true;
                    if (TextUtils.isEmpty(headjson)) {
                        return;
                    }
                    JSONArray array = new JSONArray(headjson);
                    for (int i = 0; i < array.length(); i++) {
                        history.add((String) array.get(i));
                    }
                } catch (Exception e) {
                    Logger2.logThrowable(e);
                }
            }
        }
    }

    private String buildHeadJson() {
        if (!initialized) {
            return "";
        }
        JSONArray array = new JSONArray(history);
        return array.toString();
    }

    public synchronized final String getValue(String key) {
        String result = "";
        if (initialized && history.contains(key)) {
            result = prefs.getString(key, "");
        }
        return result;
    }

    public synchronized final boolean putValue(String key, String value) {
        if (!initialized) {
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (history.contains(key)) {
            editor.remove(key);
            editor.putString(key, value);
            history.remove(key);
            // Example: history [a, b] and putValue("b") gives [b, a]; a new key c then gives [c,
            // b, a].
            history.add(0, key);
            editor.putString("head", buildHeadJson());
        } else {
            editor.putString(key, value);
            history.add(0, key);
            editor.putString("head", buildHeadJson());
        }
        editor.apply();
        return true;
    }

}
