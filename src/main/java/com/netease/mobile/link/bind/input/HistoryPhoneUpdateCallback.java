/*
 * Receives the result of the history-phone update started by HistoryPhoneFragment. It dismisses
 * the progress indicator first, then either opens the success page or shows the failure message as
 * a toast.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class HistoryPhoneUpdateCallback implements ResultCallback<BindResponse> {

    /**
     * Kept so the page's pageInfo, navigator and activity can be read when the result arrives.
     */
    final HistoryPhoneFragment fragment;

    HistoryPhoneUpdateCallback(HistoryPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public
    final void onResult(CallResult<BindResponse> result) {
        ProgressManager.getInstance().dismiss();
        if (result.success) {
            PageInfo next =
                    LinkTaskFactory.createSuccess(fragment.pageInfo.status, fragment.pageInfo.callback);
            // The response message is carried to the success page as its tag; result.data is
            // dereferenced without a check, so a success result must carry data.
            next.tag = result.data.message;
            fragment.navigator.showPage(next);
        } else {
            ToastHelper.showToast(fragment.activity, result.message);
        }
    }

}
