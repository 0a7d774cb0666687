// Stand-in for the carrier quick-login SDK's number-prefetch callback (see QuickLogin).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String ydToken, String mobileNumber);

    void onGetMobileNumberError(String ydToken, String msg);
}
