package com.netease.mobile.link.network.base;

/**
 * A server reply parsed into fields.
 */
public abstract class BaseResponse<T extends BaseResponse<T>> {
}
