package com.netease.mobile.link.network.base;

import com.netease.mobile.link.http.NameValue;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One call of the bind-mobile server: method 0 GET (params in the URL) or 1 POST (form body), at
 * path under AppConfig.BASE_URL.
 */
public abstract class BaseRequest {

    /**
     * Only 0 (GET) and 1 (POST) are used.
     */
    public final int method;
    public final String path;

    protected BaseRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    /**
     * Called on each execute, on the worker thread.
     */
    public abstract ArrayList<NameValue> buildParams();

    /** The fields of a reply with code 0. */
    public abstract Object parseResponse(JSONObject serverJson);
}
