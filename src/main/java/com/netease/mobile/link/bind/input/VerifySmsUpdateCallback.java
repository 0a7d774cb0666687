/*
 * Receives the result of the face-token update started from VerifySmsFragment's disabled-mobile
 * link. After the progress indicator is dismissed, a success continues to
 * UpdateVerifyPage.checkMobile with the fragment's activity, page info and navigator, whatever the
 * next-step state; a failure shows the message as a toast.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class VerifySmsUpdateCallback implements ResultCallback<UpdateResponse> {

    final VerifySmsFragment fragment;

    VerifySmsUpdateCallback(VerifySmsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public
    final void onResult(CallResult<UpdateResponse> result) {
        ProgressManager.getInstance().dismiss();
        if (result.success) {
            UpdateVerifyPage.checkMobile(fragment.activity, fragment.pageInfo, fragment.navigator);
        } else {
            ToastHelper.showToast(fragment.activity, result.message);
        }
    }
}
