/*
 * Holds the full body FetchUrl read; only its package creates one.
 */
package com.netease.ntunisdk.core.network;

public class UrlResponse {
    public final byte[] content;

    UrlResponse(byte[] content) {
        this.content = content;
    }
}
