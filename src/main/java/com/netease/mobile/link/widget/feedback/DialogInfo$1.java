package com.netease.mobile.link.widget.feedback;

import android.content.DialogInterface;

/**
 * Dismiss listener that drops the stored dialog so the info no longer points at a closed dialog.
 */
public final class DialogInfo$1 implements DialogInterface.OnDismissListener {
    final DialogInfo val$info;

    public DialogInfo$1(DialogInfo dialogInfo) {
        this.val$info = dialogInfo;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Clearing here means a null dialog field marks "not currently shown".
        val$info.dialog = null;
    }
}
