package com.netease.ntunisdk.core.network;

/**
 * Where a request really goes: url is the request URL with its host replaced by ip (null when the
 * request URL already names the IP), host is the name sent in the Host header and, with https,
 * checked against the server's certificate.
 */
public class ResolveDnsResult {
    /**
     * With https, FetchUrl checks the certificate against host instead of the URL's IP.
     */
    public final boolean https;
    public final String url;
    public final String host;
    public final String ip;

    public ResolveDnsResult(boolean https, String url, String host, String ip) {
        this.https = https;
        this.url = url;
        this.host = host;
        this.ip = ip;
    }
}
