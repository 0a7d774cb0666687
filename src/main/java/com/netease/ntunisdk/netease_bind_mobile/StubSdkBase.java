package com.netease.ntunisdk.netease_bind_mobile;

import android.content.Context;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

/**
 * Base of a second-channel plugin that has no account or payment of its own: the host never
 * routes login, pay or the user centre to it, so those calls do nothing.
 */
public abstract class StubSdkBase extends SdkBase {

    public StubSdkBase(Context context) {
        super(context);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public String getLoginUid() {
        // Never null: empty because no user logs in through this channel.
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }
}
