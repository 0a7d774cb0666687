package com.netease.mobile.link.task.core;

/**
 * A task's result: data on success, else the server's (or the client's) code and message.
 */
public final class CallResult<T> {

    public boolean success;
    public int code;
    public String message;
    public T data;

    /**
     * code and message are left as they were.
     */
    public CallResult<T> setData(T data) {
        this.success = true;
        this.data = data;
        return this;
    }

    /**
     * data is left as it was; callers check success first.
     */
    public CallResult<T> setError(int code, String message) {
        this.success = false;
        this.code = code;
        this.message = message;
        return this;
    }
}
