package com.netease.unisdk.gmbridge5;

/**
 * Settings of the GM page, set by the game (ntSetGMProp, ntOpenGMPage) and read when the page opens.
 * ORIENTATION: 0 as the game is, 1 portrait, 2 landscape, 3 reverse portrait, 4 sensor,
 * 5 sensor landscape, 6 reverse landscape, 7 sensor portrait.
 */
public class GmSettings {
    public static int ENABLE_UNISDK_PERMISSION_TIPS = 0;
    /**
     * Not 0: open waits for the token with no loading dialog; read on each open.
     */
    public static int DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = 0;
    public static int DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = 0;
    /** Not 0: the page runs in its own process and talks to the game's over IPC. */
    public static int GM_WEBVIEW_SINGLE_PROCESS = 0;
    public static int ORIENTATION = 0;
    public static int THEME_TRANSLUCENT = 0;
    public static int CUTOUT_MODE_SHORT_EDGES = 0;
    public static int CUTOUT_MARGIN = 0;
    /**
     * The only int setting whose default is 1, not 0.
     */
    public static int CUTOUT_BLACK_BORDER = 1;
    public static int MODIFY_USERAGENT = 0;
    public static int GM_SHOW_LOADING = 0;
    public static int GM_USE_FONTS = 0;

    public static String UNISDK_PERMISSION_TIPS = "";
    public static String UNISDK_PERMISSION_TIPS2 = "";
    public static String UNISDK_GM_PERMISSION_RECORD_TIPS = "";
    public static String USERAGENT_CHANNEL = "";
    /** Schemes the page may open in other apps, separated by ';'. */
    public static String GM_SCHEME_PFEFIX = "";
    public static String CUTOUT_BLACK_BORDER_COLOR = "";
}
