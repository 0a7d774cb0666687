/*
 * Receives the result of sending an SMS code to the history phone in UnifySmsVerifyFragment. The
 * progress indicator is dismissed first; a success starts the countdown on the fragment's SMS
 * editor, and a failure shows the message as a toast.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class SmsSendCallback implements ResultCallback<BindResponse> {

    final UnifySmsVerifyFragment fragment;

    SmsSendCallback(UnifySmsVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public
    final void onResult(CallResult<BindResponse> result) {

        ProgressManager.getInstance().dismiss();
        if (result.success) {
            // smsEditor is assigned in bindView when the send listener is created with it, so it
            // is set before this callback runs.
            fragment.smsEditor.startCountdown(fragment.activity);
        } else {
            ToastHelper.showToast(fragment.activity, result.message);
        }

    }
}
