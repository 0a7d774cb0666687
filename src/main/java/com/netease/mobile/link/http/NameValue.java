/*
 * Read-only name and value pair used by the query-string builders.
 */
package com.netease.mobile.link.http;

/**
 * 接口请求参数，名称与值
 */
public interface NameValue {
    public abstract String getName();

    public abstract String getValue();
}
