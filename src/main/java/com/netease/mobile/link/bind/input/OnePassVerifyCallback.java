/*
 * Handles the LoginStateTask result started by OnePassPhonePage's confirm button. It always
 * dismisses the progress dialog that the page opened before the task. A successful response is
 * passed to VerifyPhonePage.dispatchResult with the page's info and navigator. A failure toasts
 * the message and leaves the user on the page.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class OnePassVerifyCallback implements ResultCallback<UpdateResponse> {

    final OnePassPhonePage page;

    OnePassVerifyCallback(OnePassPhonePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(CallResult<UpdateResponse> result) {
        ProgressManager.getInstance().dismiss();
        if (result.success) {
            // 处理校验完成结果
            VerifyPhonePage.dispatchResult(result, page.pageInfo, page.navigator);
        } else {
            ToastHelper.showToast(page.activity, result.message);
        }
    }
}
