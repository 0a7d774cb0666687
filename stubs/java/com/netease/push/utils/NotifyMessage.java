// Stand-in for the maker's push SDK message (not available here).
package com.netease.push.utils;

public class NotifyMessage {
    private final String title;
    private final String msg;

    public NotifyMessage(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + "}";
    }
}
