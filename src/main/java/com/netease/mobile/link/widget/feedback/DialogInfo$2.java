package com.netease.mobile.link.widget.feedback;

import android.app.Dialog;
import android.view.View;

import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;

/**
 * Positive button handler: tracks the click, closes the dialog, then runs the caller's listener.
 */
public final class DialogInfo$2 extends CustomClickListener {
    final Dialog val$dialog;
    final DialogInfo val$info;

    public DialogInfo$2(DialogInfo dialogInfo, Dialog dialog) {
        super();
        this.val$info = dialogInfo;
        this.val$dialog = dialog;
    }

    @Override
    public final void onCustomClick(View v) {
        AnalyticsTracker
                .getInstance()
                .trackClick(val$info.activity, val$info.trackPage, val$info.positiveTrackEvent);
        // Dismissed before the caller's listener runs, so that listener may open another dialog
        // without two overlapping.
        val$dialog.dismiss();

        if (val$info.positiveListener != null) {
            val$info.positiveListener.onClick(v);
        }
    }
}
