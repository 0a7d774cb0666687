/*
 * Describes one page to show: its flow status, page class, back-target hint and callback.
 */
package com.netease.mobile.link.pages;

import com.netease.mobile.link.BindFlow;
import com.netease.mobile.link.LinkCallback;

public final class PageInfo {

    public BindFlow status;
    public LinkCallback callback;
    public String key;
    public String className;
    public String hint;
    public String tag;

    public PageInfo(BindFlow status, String className, String hint, LinkCallback callback) {
        this.status = status;
        // key defaults to the class name, so pages of one class share a navigator key.
        this.key = className;
        this.className = className;
        this.hint = hint;
        this.callback = callback;
    }
}
