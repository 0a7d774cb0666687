/*
 * Receives the result of binding a different phone with an SMS code in OtherMobileFragment. It
 * dismisses the progress indicator, then hands a success to VerifyPhonePage.dispatchResult with
 * the fragment's page info and navigator, or shows the failure message as a toast.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class OtherMobileBindCallback implements ResultCallback<UpdateResponse> {

    /**
     * Source of pageInfo, navigator and activity at the moment the result arrives.
     */
    final OtherMobileFragment fragment;

    OtherMobileBindCallback(OtherMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public
    final void onResult(CallResult<UpdateResponse> result) {
        ProgressManager.getInstance().dismiss();
        if (result.success) {
            VerifyPhonePage.dispatchResult(result, fragment.pageInfo, fragment.navigator);
        } else {
            ToastHelper.showToast(fragment.activity, result.message);
        }
    }
}
