/*
 * Runs a caller-built UpdateRequest through BaseTask and, on success, stores the returned update
 * ticket and masked mobile numbers in the shared LinkSession.
 */
package com.netease.mobile.link.task;

import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.login.RelatedLoginState;

/**
 * 执行状态更新，获取 UpdateTicket。
 */
public final class LoginStateTask extends BaseTask<UpdateResponse> {

    public LoginStateTask(UpdateRequest request, ResultCallback<UpdateResponse> cb) {
        super(request, cb);
    }

    @Override
    public CallResult<UpdateResponse> execute() {
        return super.execute();
    }

    @Override
    public CallResult<UpdateResponse> postProcess(CallResult<UpdateResponse> result) {
        // Only a successful result touches the session; on failure the previous ticket and masks
        // stay in place.
        if (result.success) {
            RelatedLoginState.getInstance().session.maskBoundMobileNum = result.data.maskBoundMobileNum;
            // The session's history mask is filled from the response field
            // uniqueHistoryMaskMobileNum.
            RelatedLoginState.getInstance().session.maskHistoryMobileNum = result.data.uniqueHistoryMaskMobileNum;
            // Clears the reverify requirement that UserInfoTask may have set from its query
            // response.
            RelatedLoginState.getInstance().session.needReverifyBoundMobile = false;
            RelatedLoginState.getInstance().session.updateTicket = result.data.updateTicket;
            // Sets the return-success flag, which CheckBoundMobileTask clears again after its next successful
            // check.
            RelatedLoginState.getInstance().setReturnSuccess(true);
        }
        return result;
    }
}
