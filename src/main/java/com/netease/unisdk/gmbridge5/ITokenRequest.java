package com.netease.unisdk.gmbridge5;

/** Asks the game for a token to open the GM page; the game answers through GmBridge.setGenTokenResponse. */
public interface ITokenRequest {
    /**
     * Runs on the main thread on every open; the answer may come later.
     */
    void doRequest();
}
