/*
 * Holds the HTTP DNS entries per domain in memory and saves or restores them as one JSON object in
 * a private preferences file. dump writes each record's toJson under its domain, and load builds a
 * fresh map from that text. invalidateDnsMap changes the in-memory entries only, so a later dump
 * is needed for the change to persist.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domain to entry records, kept as one JSON text in the app's preferences between runs.
 */
public class HttpDnsMap {
    private static final String PREFS_NAME = "httpdns.map";
    private static final String PREFS_KEY = "records";

    /**
     * A ConcurrentHashMap lets dump iterate without a ConcurrentModificationException while
     * another thread changes records.
     */
    final Map<String, HttpDnsEntry> records = new ConcurrentHashMap<>();

    public void dump(Context context) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, HttpDnsEntry> record : records.entrySet()) {
                json.put(record.getKey(), record.getValue().toJson());
            }
        } catch (JSONException e) {
            Logging.logStacktrace(e);
        }
        // apply writes asynchronously and replaces the whole previous text.
        getPrefs(context).edit().putString(PREFS_KEY, json.toString()).apply();
    }

    /**
     * The records dumped last, or none.
     */
    public static HttpDnsMap load(Context context) {
        HttpDnsMap map = new HttpDnsMap();
        try {
            // With nothing saved yet, the default "{}" gives an empty map.
            JSONObject json = new JSONObject(getPrefs(context).getString(PREFS_KEY, "{}"));
            for (Iterator<String> domains = json.keys(); domains.hasNext(); ) {
                String domain = domains.next();
                map.records.put(domain, HttpDnsEntry.fromJson(json.getJSONObject(domain)));
            }
        } catch (JSONException e) {
            Logging.logStacktrace(e);
        }
        return map;
    }

    /**
     * Marks every record unsynced, so none is valid until fetched again.
     */
    public void invalidateDnsMap() {
        for (HttpDnsEntry entry : records.values()) {
            // Setting synced to false with ttl 0 makes isEntryValid false, while the IP list and
            // index are kept.
            entry.setSyncState(false, 0);
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
