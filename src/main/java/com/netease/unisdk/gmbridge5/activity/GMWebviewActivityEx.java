package com.netease.unisdk.gmbridge5.activity;

/**
 * The GM page in its own process (GmSettings.GM_WEBVIEW_SINGLE_PROCESS): the game's settings stay
 * in the game's process, so the orientation is left to the manifest.
 */
public class GMWebviewActivityEx extends GMWebviewActivity {
}
