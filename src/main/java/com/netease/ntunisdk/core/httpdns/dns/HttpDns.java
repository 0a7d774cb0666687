/*
 * A process-wide resolver that maps domains to IP lists fetched from an HTTP DNS service and
 * rewrites URLs to use them. init must run first. It loads the cached anycast address, falling
 * back to the default, loads any persisted records and registers a network listener that
 * invalidates the records when the network type changes. fetch does network I/O: it refreshes the
 * anycast address until one refresh succeeds, queries the service for the URL's host, then stores
 * and persists the entry. resolve, remove, setIpPrior and switchNextIp read or adjust the cached
 * entry for a URL's host, and they find nothing until init has run, because hasRecords checks
 * initialized.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import android.util.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.util.List;

public class HttpDns {

    private static class InstanceHolder {
        private static final HttpDns instance = new HttpDns();
    }

    public static HttpDns getInstance() {
        return InstanceHolder.instance;
    }


    private String anycastIp;
    private volatile boolean anycastUpdated;
    private HttpDnsMap httpDnsMap = null;
    private volatile boolean mapLoaded = false;
    private volatile boolean initialized;


    /**
     * Records count only after init, and only once a map with a record table exists.
     */
    private boolean hasRecords() {
        return initialized && httpDnsMap != null && httpDnsMap.records != null;
    }

    private HttpDns() {
    }

    // 会联网，不能在main线程调用；设置hostName和IP的映射
    public boolean fetch(final Context context, final String url, final boolean ipPrior) {

        final String domain = NetUtils.getHost(url);
        if (TextUtils.isEmpty(domain)) {
            return false;
        }

        // Update anycast IP.
        updateAnycastIp(context);

        HttpDnsHandler.HttpDnsResponse response = new HttpDnsHandler().fetchHostAddress(anycastIp, "YOUR_AUTH_PROJECT",
                "YOUR_AUTH_TOKEN", domain);

        List<String> ips = null;
        // ips is assigned inside the condition, and success requires a non-empty address list.
        boolean succeed = response != null && (ips = response.addrs) != null && !ips.isEmpty();
        if (succeed) {
            // Created here when no map exists yet, for example when init loaded none.
            if (httpDnsMap == null) {
                httpDnsMap = new HttpDnsMap();
            }
            // Replaces any earlier entry for the domain with one marked synced for the reply's
            // TTL, with the caller's ipPrior flag, and then writes the whole map to storage.
            httpDnsMap.records.put(domain, new HttpDnsEntry(ips).setSyncState(true, response.ttl).setIpPrior(ipPrior));
            httpDnsMap.dump(context);
            Logging.detail("======>>> new ip : " + ips + ", domain : " + domain);
        }
        return succeed;
    }

    public HttpDnsEntry getCachedEntry(final String url) {
        final String domain = NetUtils.getHost(url);
        HttpDnsEntry entry = !TextUtils.isEmpty(domain) && hasRecords() ? httpDnsMap.records
                .get(domain) : null;
        // Entries that fail isEntryValid are treated as absent, so callers only ever receive valid
        // entries.
        return entry == null || !entry.isEntryValid() ? null : entry;
    }

    public void init(Context context) {
        // Guarded by the initialized flag, so repeat calls return at once.
        if (initialized) return;
        initialized = true;
        int networkType = DeviceInfoCache.getNetworkTypeInt();
        // -1 means no network type is known; otherwise the listener is called right away so its
        // last-seen type starts from the current network.
        if (networkType != -1) {
            networkChangeListener.onConnected(networkType);
        }
        DeviceInfoCache.NetworkManager.getInstance().registerListener(networkChangeListener);
        // Load anycast IP.
        anycastIp = AnycastCache.getAnycastIp(context);
        if (TextUtils.isEmpty(anycastIp)) {
            anycastIp = Consts.DEFAULT_ANYCAST_IP;
        }
        Logging.detail("======>>> initial anycast ip : " + anycastIp);
        // Load dump records if needed.
        if (!mapLoaded && httpDnsMap == null) {
            httpDnsMap = HttpDnsMap.load(context);
            mapLoaded = true;
        }
    }

    public boolean remove(Context context, String url) {
        if (context == null || !hasRecords()) {
            return false;
        }
        HttpDnsEntry entry = getCachedEntry(url);
        if (entry != null) {
            // A valid entry is kept but no longer preferred, so resolve stops rewriting URLs for
            // this host.
            if (entry.isEntryValid()) {
                entry.setIpPrior(false);
                Logging.detail("======>>> remain ip : " + entry);
            } else {
                String domain = NetUtils.getHost(url);
                httpDnsMap.records.remove(domain);
                httpDnsMap.dump(context);
                Logging.detail("======>>> delete ip : " + entry);
            }
            return true;
        }
        return false;
    }

    public ResolveDnsResult resolve(String url) {
        try {
            // The https flag comes from a case-insensitive prefix check on the trimmed URL.
            boolean https = !TextUtils.isEmpty(url) && NetUtils.toLowerCase(url.trim()).startsWith("https");
            String domain = NetUtils.getHost(url);
            HttpDnsEntry entry = getCachedEntry(url);
            // A rewrite happens only for a preferred entry whose current IP is valid. The first
            // occurrence of the host text in the URL is replaced by that IP, and the result also
            // carries the https flag, the original host and the IP.
            if (entry != null && entry.isIpPrior && entry.currentIpValid()) {
                String replace = url.replaceFirst(domain, entry.getCurrentIp());
                return new ResolveDnsResult(https, replace, domain, entry.getCurrentIp());
            }
        } catch (NullPointerException e) {
            Logging.logStacktrace(e);
        }
        return null;
    }

    public boolean setIpPrior(Context context, String url) {
        if (context == null || !hasRecords()) {
            return false;
        }
        HttpDnsEntry entry = getCachedEntry(url);
        // Turns preference on only for an entry not yet preferred that has addresses, and returns
        // true only when it changed the flag.
        if (entry != null && !entry.isIpPrior && !entry.isIpsEmpty()) {
            entry.isIpPrior = true;
            return true;
        }
        return false;
    }

    public boolean switchNextIp(Context context, String url) {
        if (context == null) {
            return false;
        }
        HttpDnsEntry entry = getCachedEntry(url);
        // Switching needs a preferred entry with a valid next IP; otherwise false is returned and
        // the current IP stays.
        if (entry == null || !entry.isIpPrior || !entry.nextIpValid()) {
            return false;
        }
        return entry.switchNextIp();
    }

    public void updateAnycastIp(Context context) {
        // After one successful refresh, later calls return at once; after a failure, the previous
        // anycastIp stays and the next fetch tries again.
        if (anycastUpdated) {
            return;
        }
        HttpDnsServer server = new HttpDnsServer();
        String ip = server.fetchAnycastIp(Consts.HTTP_DNS_ENTRY_URL);
        if (!TextUtils.isEmpty(ip)) {
            anycastIp = ip;
            AnycastCache.saveAnycastIp(context, anycastIp);
            anycastUpdated = true;
            Logging.detail("======>>> updated anycast ip : " + ip);
        }
    }

    final static class AnycastCache {

        /**
         * The preference file and key names are the Base64 forms of these literal strings,
         * computed at class load.
         */
        private final static String cacheName = NetUtils.base64Encode("httpdns.anycast.cache");
        private final static String cacheKey = NetUtils.base64Encode("httpdns.anycast.cache.key");

        public static String getAnycastIp(Context context) {
            if (context == null) {
                return null;
            }
            String ip = getPrefs(context).getString(cacheKey, "");
            // The stored IP is Base64-encoded; an empty or missing value gives null, which init
            // replaces with the default address.
            return TextUtils.isEmpty(ip) ? null : new String(Base64.decode(ip, Base64.DEFAULT));
        }

        public static void saveAnycastIp(Context context, String ip) {
            if (context == null) {
                return;
            }
            getPrefs(context).edit()
                    .putString(cacheKey, Base64.encodeToString(ip.getBytes(), Base64.DEFAULT))
                    .apply();
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        }
    }

    private final DeviceInfoCache.NetworkManager.NetworkChangeListener networkChangeListener = new
            DeviceInfoCache.NetworkManager.NetworkChangeListener() {

                // Starts at -1, and any change of type clears the records through
                // invalidateDnsMap, including the first connection reported if a map already
                // exists.
                int lastNetworkType = -1;

                @Override
                public void onConnected(int networkType) {
                    Logging.detail("onConnected: " + networkType);
                    if (lastNetworkType != networkType) {
                        Logging.detail("networkType before: " + lastNetworkType + ", after: " + networkType);
                        if (httpDnsMap != null) {
                            httpDnsMap.invalidateDnsMap();
                        }
                    }
                    lastNetworkType = networkType;
                }

                @Override
                public void onDisconnected() {
                    Logging.detail("onDisconnected");
                }
            };
}
