/*
 * Receives the result of updating bound games with an SMS code from UnifySmsVerifyFragment. After
 * the progress indicator is dismissed, a success builds and shows the success page for the current
 * status and callback, and a failure shows the message as a toast.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class SmsUpdateCallback implements ResultCallback<BindResponse> {

    final UnifySmsVerifyFragment fragment;

    SmsUpdateCallback(UnifySmsVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public
    final void onResult(CallResult<BindResponse> result) {
        ProgressManager.getInstance().dismiss();
        if (result.success) {
            PageInfo next =
                    LinkTaskFactory.createSuccess(fragment.pageInfo.status, fragment.pageInfo.callback);
            // The response message travels to the success page as its tag; result.data is
            // dereferenced without a check, so a success must carry data.
            next.tag = result.data.message;
            fragment.navigator.showPage(next);
        } else {
            ToastHelper.showToast(fragment.activity, result.message);
        }
    }

}
