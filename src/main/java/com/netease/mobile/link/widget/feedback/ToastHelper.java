/*
 * Shows a message over an activity through that activity's ToastManager and does nothing when the
 * activity is null or the text is null or empty.
 */
package com.netease.mobile.link.widget.feedback;

import android.app.Activity;
import android.text.TextUtils;

public final class ToastHelper {

    public static void showToast(final Activity activity, final String text) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        ToastManager toastManager = ToastManager.getInstance(activity);
        toastManager.show(text);
    }
}
