package com.netease.ntunisdk.core.network;

import java.util.List;
import java.util.Map;

/**
 * A request for FetchUrl: params go into the query string, body (if any) is sent as it is, and the
 * timeouts are in milliseconds.
 */
public class UrlRequest {
    final UrlMethod method;
    final String url;
    final Map<String, String> headers;
    final List<KeyValuePair> params;
    final byte[] body;
    final int connTimeout;
    final int soTimeout;
    /**
     * Set after construction through setResolveDnsResult. When it is null, the request goes to url
     * as it is.
     */
    ResolveDnsResult resolveDnsResult;

    /**
     * headers, params and body may be null. A timeout of 0 means HttpURLConnection waits without
     * limit.
     */
    public UrlRequest(UrlMethod method, String url, Map<String, String> headers, List<KeyValuePair> params,
                      byte[] body, int connTimeout, int soTimeout) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.body = body;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
    }

    public UrlRequest setResolveDnsResult(ResolveDnsResult resolveDnsResult) {
        this.resolveDnsResult = resolveDnsResult;
        return this;
    }
}
