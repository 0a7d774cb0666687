package com.netease.ntunisdk.utils;

import android.content.Context;

import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the bind-mobile plugin.
 */
public final class MobileLinkUtils {

    /** True when the MCount SDK is built in, so the plugin's client log goes through it. */
    public static final boolean IS_MCOUNT_EXIST = classExists("com.netease.mcount.MCountAgent");

    private MobileLinkUtils() {
    }

    /** The account was logged in through the netease channel (the host's LOGIN_CHANNEL). */
    public static boolean isNeteaseChannel() {
        // The literal comes first, so an unset prop gives false, not an exception.
        return "netease".equals(SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
    }

    /** Logs the plugin's step as a "client_log" event of the bind-mobile analytics. */
    public static void saveClientLog(Context context, Map<String, Object> extraLog) {
        // The map is copied first, so the caller's own map is not handed to the tracker.
        AnalyticsTracker.getInstance().getMCount().logEvent(context, "client_log", new HashMap<String, Object>(extraLog));
    }

    /**
     * Any Throwable counts as absent, so a class that fails to load or link is treated as not
     * built in.
     */
    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
