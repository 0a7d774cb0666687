/*
 * Receives the outcome of a related-login switch change made on UpdatePhonePage. On failure it
 * toasts the error and flips the switch back, because the button toggled itself before the
 * request. On success it toasts a fixed message. When the switch was turned off, it finishes the
 * flow only if a disabledCallback is registered and returns true.
 */
package com.netease.mobile.link.bind.input;

import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.widget.feedback.ToastHelper;

final class UpdateStatusCallback implements RelatedLoginCallback {

    final UpdatePhonePage page;
    final boolean enabled;

    UpdateStatusCallback(UpdatePhonePage page, boolean enabled) {
        this.page = page;
        this.enabled = enabled;
    }

    @Override
    public final void onFailure(int errorCode, String errorMsg) {
        ToastHelper.showToast(page.activity, errorMsg);
        if (page.relatedLoginSwitch != null) {
            // Inverting the current state undoes the user's toggle. For example, if the user
            // switched it on, the switch reads checked, and the failure sets it back to unchecked.
            boolean status = !page.relatedLoginSwitch.isChecked();
            page.relatedLoginSwitch.setChecked(status);
        }
    }

    @Override
    public final void onSuccess(Object data) {
        ToastHelper.showToast(page.activity, "更新成功");
        // enabled is the value captured at click time; the switch itself is not read again here.
        if (!enabled) {
            // 关闭关联登录
            if (null != RelatedLoginState.getInstance().disabledCallback && RelatedLoginState.getInstance().disabledCallback.onRelatedLoginDisabled()) {
                page.pageInfo.callback.finish();
            }
        }
    }
}
