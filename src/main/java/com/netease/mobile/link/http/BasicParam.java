/*
 * Immutable name and value pair for request parameters; both fields are fixed at construction and
 * may be null, which the query builder leaves out.
 */
package com.netease.mobile.link.http;

import java.io.Serializable;

/**
 * 接口参数实现类(默认)
 */
public final class BasicParam implements NameValue, Serializable {
    private final String name;
    private final String value;

    public BasicParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getValue() {
        return value;
    }
}
