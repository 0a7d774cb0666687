/*
 * Result contract for the mobile-linking flows: onFinish gets one of the codes below plus a bind
 * state, which MobileLink.linkMobile sets to 1 only with SUCCESS and to 0 otherwise.
 */
package com.netease.mobile.link;

/**
 * 登录手机回调接口
 */
public interface Callback {

    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 游戏玩家主动点击了取消按钮
     */
    public static final int CANCEL = 1;
    /**
     * 游戏登录账号无效
     */
    public static final int ERROR_LOGIN_INVALID = 2;
    /**
     * 网络错误
     */
    public static final int ERROR_NETWORK = 3;

    /**
     * 未知错误
     */
    public static final int ERROR_UNKNOWN = 999;

    public void onFinish(int code, int bindMobileState);

}
