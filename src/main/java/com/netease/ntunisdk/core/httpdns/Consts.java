/*
 * Shared constants for the HTTP DNS code: protocol names, a host header name, a default anycast
 * address, a service host and an entry URL that are decoded from Base64 at class load, and 3000 ms
 * connect and socket timeouts.
 */
package com.netease.ntunisdk.core.httpdns;

import android.util.Base64;

public class Consts {

    public final static String HTTP_PROTOCOL = "http";
    public final static String HTTPS_PROTOCOL = "https";
    public final static String HEADER_HOST = "host";

    public static String DEFAULT_ANYCAST_IP = "203.0.113.4";

    public static String DNS_SERVICE_HOST = new String(Base64.decode("aHR0cGRucy5uaWUubmV0ZWFzZS5jb20=", Base64.DEFAULT));

    public static String HTTP_DNS_ENTRY_URL = new String(Base64.decode("aHR0cHM6Ly9kbnMudXBkYXRlLm5ldGVhc2UuY29tL2hkc2VydmVy",
            Base64.DEFAULT));

    public static final int HTTP_DNS_PARSE_CONNECTION = 3000; // 3s
    public static final int HTTP_DNS_PARSE_SOCKET = 3000; // 3s

}
