package com.netease.mobile.link.widget.feedback;

import android.app.Dialog;
import android.view.View;

import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;

/**
 * Negative button handler, same order as the positive one but with the negative event and
 * listener.
 */
public final class DialogInfo$3 extends CustomClickListener {
    final Dialog val$dialog;
    final DialogInfo val$info;

    public DialogInfo$3(DialogInfo dialogInfo, Dialog dialog) {
        super();
        this.val$info = dialogInfo;
        this.val$dialog = dialog;
    }

    @Override
    public final void onCustomClick(View v) {
        AnalyticsTracker
                .getInstance()
                .trackClick(val$info.activity, val$info.trackPage, val$info.negativeTrackEvent);
        // Closed first so the caller's listener sees the dialog already gone.
        val$dialog.dismiss();

        if (val$info.negativeListener != null) {
            val$info.negativeListener.onClick(v);
        }
    }
}
