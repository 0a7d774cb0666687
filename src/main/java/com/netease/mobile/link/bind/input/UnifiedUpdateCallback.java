/*
 * Handles the UpdateBoundGamesTask result started by UnifiedUpdatePage's confirm button. It first
 * dismisses the progress dialog the page opened. On success it shows the success page for the same
 * flow and callback. On failure it toasts the message and stays on the page.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class UnifiedUpdateCallback implements ResultCallback<BindResponse> {

    final UnifiedUpdatePage page;

    UnifiedUpdateCallback(UnifiedUpdatePage page) {
        this.page = page;
    }

    @Override
    public final void onResult(CallResult<BindResponse> result) {
        ProgressManager.getInstance().dismiss();
        if (result.success) {
            PageInfo info = LinkTaskFactory.createSuccess(page.pageInfo.status, page.pageInfo.callback);
            // The server's message is stored as the new page's tag, so the next page can show it.
            info.tag = result.data.message;

            page.navigator.showPage(info);
        } else {
            ToastHelper.showToast(page.activity, result.message);
        }
    }
}
