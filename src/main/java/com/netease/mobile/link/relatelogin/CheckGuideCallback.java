/*
 * Callback that receives one yes-or-no answer on whether to show a guide.
 */
package com.netease.mobile.link.relatelogin;

public interface CheckGuideCallback {

    void onResult(boolean guide);
}
