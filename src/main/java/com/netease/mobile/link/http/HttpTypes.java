/*
 * Holds the response and error types of the HTTP layer: Response is a plain mutable record that
 * the connection client fills in, and RequestException carries a numeric code that each request
 * path chooses from its failure cause.
 */
package com.netease.mobile.link.http;

import java.util.HashMap;

/**
 * 网络请求相关类型
 */
public final class HttpTypes {

    /**
     * 响应结果
     *
     */
    public static final class Response {
        /**
         * HTTP状态码
         *
         */
        public int statusCode;

        /**
         * 响应数据
         *
         */
        public byte[] body;

        /**
         * HTTP响应头
         *
         */
        public HashMap<String, String> headers;
    }

    /**
     * 网络请求异常
     *
     */
    public static final class RequestException extends Exception {

        /**
         * 异常码
         *
         */
        private final int code;

        /**
         * 异常详情
         *
         */
        private final String detail;

        /**
         * 构造函数
         *
         * @param code 异常码
         *
         * @param errorMessge 错误信息
         */
        public RequestException(int code, String errorMessge) {
            // The message carries only the code, so the text passed in is kept in detail alone and
            // never reaches getMessage.
            super("Error Code: " + String.valueOf(code));
            this.code = code;
            detail = errorMessge;
        }
    }
}
