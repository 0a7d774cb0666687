/*
 * Mutable settings handed to the page script: an orientation flag, a version string and a debug
 * switch.
 */
package com.netease.mobile.link.web;

public final class WebConfig {

    public boolean landscape;
    public String version;
    /**
     * H5输出调试信息
     */
    public boolean debugMode;

    public WebConfig(boolean landscape, String version, boolean debugMode) {
        this.landscape = landscape;
        this.version = version;
        this.debugMode = debugMode;
    }
}
