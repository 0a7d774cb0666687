package com.netease.ntunisdk.core.bus;

/**
 * Receives the data posted to the Event Bus under the key it was registered with, on the main
 * thread.
 */
public interface Observer {
    /**
     * data is the object as posted; its type depends on the key.
     */
    void onEvent(Object data);
}
