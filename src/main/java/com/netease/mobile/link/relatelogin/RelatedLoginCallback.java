/*
 * Callback that reports either a success object or an error code with a message.
 */
package com.netease.mobile.link.relatelogin;

public interface RelatedLoginCallback {

    void onSuccess(Object response);

    void onFailure(int errorCode, String message);
}
