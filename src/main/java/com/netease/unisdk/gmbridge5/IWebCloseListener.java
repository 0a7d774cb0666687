package com.netease.unisdk.gmbridge5;

/** Told when the GM page closes. */
public interface IWebCloseListener {
    /**
     * With the page in its own process, this runs in the game's process on its main thread.
     */
    void onWebClose();
}
