package com.netease.ntunisdk.core.network;

/**
 * One query parameter of a request.
 */
public class KeyValuePair {
    final String key;
    final String value;

    /**
     * FetchUrl URL-encodes both key and value; a null key or value there throws.
     */
    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
