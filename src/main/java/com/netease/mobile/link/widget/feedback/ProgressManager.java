/*
 * Keeps at most one process-wide LoadingDialog, shown over a given activity and hidden on request.
 * show() ignores activities that are gone and reuses the current dialog while its owner is alive.
 * dismiss() hides the dialog and drops it, so the next show() builds a fresh one.
 */
package com.netease.mobile.link.widget.feedback;

import android.app.Activity;

import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;

public class ProgressManager {

    private static volatile ProgressManager instance;
    private LoadingDialog dialog;

    private ProgressManager() {
    }

    /**
     * Double-checked locking: because the field is volatile, a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    public static ProgressManager getInstance() {
        if (instance == null) {
            synchronized (ProgressManager.class) {
                if (instance == null) {
                    instance = new ProgressManager();
                }
            }
        }
        return instance;
    }

    public final void show(Activity activity) {
        Logger2.debugTagged("ProgressImpl", "showProgress");
        if (ViewUtils.isActivityGone(activity)) {
            return;
        }

        // A dialog made for an earlier activity is reused until dismiss() clears it, unless that
        // activity is gone.
        if (dialog == null || ViewUtils.isActivityGone(dialog.getOwnerActivity())) {
            dialog = LoadingDialog.create(activity);
            dialog.setOwnerActivity(activity);
        }
        dialog.showSafely();
    }

    public final void dismiss() {
        Logger2.debugTagged("ProgressImpl", "dismissProgress");
        // The field is read once into a local, and the reference is cleared even when the dialog
        // was not showing.
        final LoadingDialog d = this.dialog;
        if (d != null) {
            d.dismissSafely();
            dialog = null;
        }
    }
}
