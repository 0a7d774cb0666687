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
     * Sends a verification code request; sendWay and procTypeIn are passed through unchanged.
     */
    public AuthTask(LinkSession.LoginSnapshot snapshot, String mobileNum, String imageCode, int sendWay, int procTypeIn, ResultCallback<BindResponse> cb) {
        super(new SendSmsRequest(snapshot, mobileNum, imageCode, sendWay, procTypeIn), cb);
    }

    @Override
    public CallResult<BindResponse> execute() {
        return super.execute();
    }
}
