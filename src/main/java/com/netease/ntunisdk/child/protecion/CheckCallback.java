/*
 * Receives the outcome of an authorization check: onSuccess with an accept status and a redirect
 * URI, or onError with a code and a message.
 */
package com.netease.ntunisdk.child.protecion;

public interface CheckCallback {

    int STATUS_ACCEPT = 0 ;
    int STATUS_NOT_ACCEPT = 1 ;
    int ERROR_PARAMETERS = -1 ;
    int ERROR_UNKNOWN = -2 ;

    /**
     * 请求成功的返回
     * @param status STATUS_ACCEPT/STATUS_NOT_ACCEPT
     * @param redirectUrl 重定向uri
     */
     void onSuccess(int status, String redirectUrl);

    /**
     * 请求失败的返回
     */
     void onError(int code, String msg);
}
