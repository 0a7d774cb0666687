/*
 * Requests a verification SMS: the constructor wraps the snapshot, scene, mobile number and the
 * two type codes in a SendSmsRequest for BaseTask, and execute hands straight to BaseTask with no
 * post-processing of its own.
 */
package com.netease.mobile.link.task;

import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.SendSmsRequest;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.login.LinkSession;

/**
 * 获取验证码
 */
public final class AuthTask extends BaseTask<BindResponse> {

    /**
     * Sends a verification code request; sendType and useType are passed through unchanged.
     */
    public AuthTask(LinkSession.LoginSnapshot snapshot, String scene, String mobileNum, int sendType, int useType, ResultCallback<BindResponse> cb) {
        super(new SendSmsRequest(snapshot, scene, mobileNum, sendType, useType), cb);
    }

    @Override
    public CallResult<BindResponse> execute() {
        return super.execute();
    }
}
