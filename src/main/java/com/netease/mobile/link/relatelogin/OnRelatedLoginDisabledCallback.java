/*
 * Callback invoked when related login is disabled, returning a boolean.
 */
package com.netease.mobile.link.relatelogin;

public interface OnRelatedLoginDisabledCallback {

    boolean onRelatedLoginDisabled();
}
