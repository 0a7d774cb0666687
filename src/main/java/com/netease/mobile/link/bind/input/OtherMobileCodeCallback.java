/*
 * Receives the result of requesting an SMS code for the phone typed in OtherMobileFragment. After
 * dismissing the progress indicator, a success starts the SMS editor's countdown and a failure
 * shows the message as a toast.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class OtherMobileCodeCallback implements ResultCallback<BindResponse> {

    final OtherMobileFragment fragment;

    OtherMobileCodeCallback(OtherMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public
    final void onResult(CallResult<BindResponse> result) {
        ProgressManager.getInstance().dismiss();
        if (result.success) {
            // Reads the fragment's package-visible smsEditor, which bindView assigns before either
            // code-request path can send.
            fragment.smsEditor.startCountdown(fragment.activity);
        } else {
            ToastHelper.showToast(fragment.activity, result.message);
        }
    }

}
