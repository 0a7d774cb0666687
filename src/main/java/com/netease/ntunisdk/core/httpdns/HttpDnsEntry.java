package com.netease.ntunisdk.core.httpdns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPs the HTTP DNS service gave for one domain and the one in use. The entry is valid while it
 * is synced and its ttl (seconds) has not run out since the sync; isIpPrior tells whether requests
 * go to the IP instead of the domain.
 */
public class HttpDnsEntry {
    private final List<String> ips;
    private int index;
    private boolean synced;
    private int ttl;
    private long syncTime;
    public boolean isIpPrior;

    /**
     * The list is stored as passed. index starts at 0 and the entry starts unsynced, so it is not
     * valid yet.
     */
    public HttpDnsEntry(List<String> ips) {
        this.ips = ips;
    }

    /**
     * Stamps the sync time as now. ttl is in seconds. Passing false and 0 makes the entry invalid
     * at once.
     */
    public HttpDnsEntry setSyncState(boolean synced, int ttl) {
        this.synced = synced;
        this.ttl = ttl;
        this.syncTime = System.currentTimeMillis();
        return this;
    }

    public HttpDnsEntry setIpPrior(boolean ipPrior) {
        this.isIpPrior = ipPrior;
        return this;
    }

    public boolean isEntryValid() {
        // ttl times 1000L is computed in long. Example: ttl 60 synced at t stays valid until t +
        // 60000 ms.
        return synced && System.currentTimeMillis() < syncTime + ttl * 1000L;
    }

    public boolean isIpsEmpty() {
        return ips == null || ips.isEmpty();
    }

    public boolean currentIpValid() {
        // index counts from 0. This is false once index reaches the list size, which can happen
        // with an index read from JSON.
        return !isIpsEmpty() && index < ips.size();
    }

    public String getCurrentIp() {
        return currentIpValid() ? ips.get(index) : null;
    }

    public boolean nextIpValid() {
        return !isIpsEmpty() && index + 1 < ips.size();
    }

    /**
     * Moves to the next IP of the list; false at the last one.
     */
    public boolean switchNextIp() {
        if (!nextIpValid()) {
            return false;
        }
        index++;
        return true;
    }

    public JSONObject toJson() throws JSONException {
        // These keys are the ones fromJson reads. Renaming one makes stored entries fail to load.
        return new JSONObject().put("ips", new JSONArray(ips)).put("index", index).put("prior", isIpPrior)
                .put("synced", synced).put("ttl", ttl).put("time", syncTime);
    }

    public static HttpDnsEntry fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("ips");
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ips.add(array.getString(i));
        }
        HttpDnsEntry entry = new HttpDnsEntry(ips).setIpPrior(json.getBoolean("prior"));
        // Fields are set directly so that setSyncState's now-stamp does not replace the stored
        // sync time.
        entry.index = json.getInt("index");
        entry.synced = json.getBoolean("synced");
        entry.ttl = json.getInt("ttl");
        entry.syncTime = json.getLong("time");
        return entry;
    }
}
