package com.netease.mobile.link;

/**
 * How a flow ends: MobileLink overrides the four outcomes; pages end the flow through finish,
 * finishWithCode and dismiss.
 */
public abstract class LinkCallback {

    /** 用户关闭或跳过 */
    public abstract void onSkip();

    /** 绑定/验证成功 */
    public abstract void onResult(String msg);

    /** 100 取消, 103 网络错误, 其他为未知错误 */
    public abstract void onError(int code);

    /** 登录账号无效 */
    public abstract void onFinish();

    /**
     * Success with an empty message.
     */
    public void finish() {
        onResult("");
    }

    /**
     * The code goes to onError unchanged.
     */
    public void finishWithCode(int code) {
        onError(code);
    }

    /**
     * Closing without a result counts as a skip.
     */
    public void dismiss() {
        onSkip();
    }
}
