package com.netease.ntunisdk.modules.clientlog.constant;

/**
 * EB_TAG is not final, so it can be set at run time; the default 0 selects the first server.
 */
public class ClientLogConstant {
    /**
     * Which log server takes the logs: 1 the second one, any other value the first.
     */
    public static int EB_TAG = 0;
}
