/*
 * Sends a CheckBoundMobileRequest through BaseTask and, once the check succeeds, clears the
 * return-success flag in RelatedLoginState; that flag is set by LoginStateTask after a successful
 * update.
 */
package com.netease.mobile.link.task;

import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.CheckBoundMobileRequest;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;

/**
 * Asks the server whether the mobile number is bound for the given scene.
 */
public final class CheckBoundMobileTask extends BaseTask<BindResponse> {

    public CheckBoundMobileTask(LinkSession.LoginSnapshot snapshot, String scene, String mobileNum, ResultCallback<BindResponse> cb) {
        super(new CheckBoundMobileRequest(snapshot, scene, mobileNum), cb);
    }

    @Override
    public CallResult<BindResponse> execute() {
        return super.execute();
    }

    /**
     * A failed check leaves the flag untouched; the result is handed back unchanged either way.
     */
    @Override
    public CallResult<BindResponse> postProcess(CallResult<BindResponse> result) {
        if (result.success) {
            RelatedLoginState.getInstance().setReturnSuccess(false);
        }
        return result;
    }

}
