/*
 * The HTTP methods FetchUrl can send; name() becomes the request method.
 */
package com.netease.ntunisdk.core.network;

public enum UrlMethod {
    GET
}
