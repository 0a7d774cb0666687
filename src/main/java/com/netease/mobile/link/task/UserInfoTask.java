/*
 * Queries the current user's login details through a QueryRequest and, on success, copies login
 * type, masked numbers, token, bind status and the reverify flag into the shared LinkSession
 * before BaseTask's own post-processing.
 */
package com.netease.mobile.link.task;

import com.netease.mobile.link.bindmobile.QueryRequest;
import com.netease.mobile.link.bindmobile.QueryResponse;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;

/**
 * 查询当前登录用户信息
 */
public final class UserInfoTask extends BaseTask<QueryResponse> {

    public UserInfoTask(LinkSession.LoginSnapshot snapshot, String scene, ResultCallback<QueryResponse> cb) {
        super(new QueryRequest(snapshot, scene), cb);
    }

    @Override
    public CallResult<QueryResponse> execute() {
        return super.execute();
    }

    @Override
    public CallResult<QueryResponse> postProcess(CallResult<QueryResponse> result) {
        if (result.success) {
            LinkSession s = RelatedLoginState.getInstance().session;
            s.loginType = result.data.loginType;
            s.maskBoundMobileNum = result.data.maskBoundMobileNum;
            s.maskHistoryMobileNum = result.data.maskHistoryMobileNum;
            s.token = result.data.token;
            s.userBindStatus = result.data.userBindStatus;
            // The server sends an integer; only exactly 1 sets the flag, so 0 or 2 both leave it
            // false.
            s.needReverifyBoundMobile = result.data.needReverifyBoundMobile == 1;
        }
        // Failed results skip the session update but still pass through BaseTask's postProcess.
        return super.postProcess(result);
    }
}
