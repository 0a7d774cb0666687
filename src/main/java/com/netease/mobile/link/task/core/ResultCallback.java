package com.netease.mobile.link.task.core;

/**
 * Gets a task's result on the main thread.
 */
public interface ResultCallback<T> {
    /**
     * Called once per start(), on the main thread.
     */
    void onResult(CallResult<T> result);
}
