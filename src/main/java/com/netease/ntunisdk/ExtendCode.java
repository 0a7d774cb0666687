/*
 * Links each result of an extendFunc call to a numeric code and a human-readable description,
 * which callers read through the two getters.
 */
package com.netease.ntunisdk;

/**
 * Codes the extend channel answers extendFunc calls with.
 */
public enum ExtendCode {
    /**
     * The only result defined, with code 10000.
     */
    UNKNOWN_ERROR(10000, "未知错误");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }
}
