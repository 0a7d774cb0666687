/*
 * Receives the result of the SMS verification sent by VerifySmsFragment.verifyInline. It dismisses
 * the progress indicator. On success it calls UpdateVerifyPage.checkMobile when the status has a
 * next step, and otherwise hands the result to VerifyPhonePage.dispatchResult. A failure shows the
 * message as a toast.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class VerifySmsBindCallback implements ResultCallback<UpdateResponse> {

    final VerifySmsFragment fragment;

    VerifySmsBindCallback(VerifySmsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public
    final void onResult(CallResult<UpdateResponse> result) {
        ProgressManager.getInstance().dismiss();
        if (result.success) {
            // isNextStep reads the status when the result arrives; it is the same test that made
            // verifyInline reset the sub-flow.
            if (fragment.isNextStep()) {
                UpdateVerifyPage.checkMobile(fragment.activity, fragment.pageInfo, fragment.navigator);
            } else {
                VerifyPhonePage.dispatchResult(result, fragment.pageInfo, fragment.navigator);
            }
        } else {
            ToastHelper.showToast(fragment.activity, result.message);
        }
    }
}
