// Stand-in for the carrier quick-login SDK's one-pass token callback (see QuickLogin).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String token, String secret);

    void onGetTokenError(String ydToken, String msg);
}
