// Stand-in for the downloader SDK's helpers (the maker's, not available here) that read a CDN
// address, such as "https://gdl-2.cdn.example/file": its first domain label ("gdl-2") names the
// channel ("gdl") and, after a '-', the CDN index ("2").
package com.netease.download.util;

public class Util {
    public static String getDomainFirstPart(String address) {
        String host = address.replaceFirst("^[a-zA-Z]+://", "").split("[/:]", 2)[0];
        return host.split("\\.", 2)[0];
    }

    public static String parseChannel(String address) {
        return getDomainFirstPart(address).split("-", 2)[0];
    }

    /** The CDN index, or "-1" when the address has none. */
    public static String getCdnIndex(String address) {
        String[] parts = getDomainFirstPart(address).split("-", 2);
        return parts.length > 1 ? parts[1] : "-1";
    }
}
