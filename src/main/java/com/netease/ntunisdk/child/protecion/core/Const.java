/*
 * Holds the service hosts, the JSON and request key names, and the HTTP header values that the
 * request and logging code share.
 */
package com.netease.ntunisdk.child.protecion.core;

public class Const {

    /**
     * Not final, unlike the other constants, so it can be reassigned at run time, for example to
     * DEV_HOST.
     */
    public static String DEFAULT_HOST = "https://child-service.example";

    public static final String DEV_HOST = "https://child-service-dev.example";

    public static final String CHL_SDK_JSON = "chl_sdk_json";
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String STATUS = "status";
    public static final String REDIRECT_URI = "redirect_uri";
    public static final String GAME_ID = "game_id";
    public static final String USER_NAME = "username";

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String ACCEPT_ENCODING_GZIP = "gzip";
    public static final String CHARSET_UTF_8 = "UTF-8";
}
