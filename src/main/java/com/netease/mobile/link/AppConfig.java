package com.netease.mobile.link;

/**
 * 登录手机SDK的配置
 */
public final class AppConfig {

    /** 服务器地址，setMobileLinkHost 设置 */
    public static String BASE_URL = "";

    /** 皮肤：包名、文件路径或 "default" */
    public static String DEFAULT_CHANNEL = "default";

    /** True while the app's own resources are used (no skin loaded). */
    public static boolean ENABLED = true;

    /** MCount 的 app key */
    public static String APP_KEY = "mobile_link";

    /** Seconds that the carrier SDK calls may take. */
    public static int RETRY_COUNT = 5;

    /** Orientation of the game's activity, taken over by MobileLinkActivity. */
    public static int SCREEN_ORIENTATION = -1;

    /**
     * Final, so unlike the fields above it can not be changed at run time.
     */
    public static final String SDK_VERSION = "1.9.0";

    /**
     * MD5 of the skin-signing certificate (hex text of the certificate, see ApkInfo). The project
     * has no skin-signing certificate yet, so no skin package passes until its digest is set here.
     */
    public static final String SIGN_KEY = "";

    /**
     * Holds only static settings, so it is never instantiated.
     */
    private AppConfig() {
    }
}
