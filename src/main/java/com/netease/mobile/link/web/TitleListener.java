/*
 * Web event listener that also receives each page title.
 */
package com.netease.mobile.link.web;

public interface TitleListener extends WebEventListener {
    void onTitleReceived(String title);
}
