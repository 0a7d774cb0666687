/*
 * Holds the content of a two-button confirmation dialog (the activity, message, button labels and
 * click handlers), along with the tracking names and the live Dialog, and supplies the listeners
 * wired to that dialog. Each button listener reports a click to AnalyticsTracker using trackPage
 * and that button's event name, dismisses the dialog, and then runs the caller's handler if one
 * was given. The dismiss listener sets the shared dialog field back to null, so code holding the
 * DialogInfo can check whether its dialog is still up. trackPage and the event names are read at
 * click time, so they must be set before a button is pressed.
 */
package com.netease.mobile.link.widget.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;

public final class DialogInfo {
    public final Activity activity;
    public final String message;
    public final String positiveText;
    public final View.OnClickListener positiveListener;
    public final String negativeText;
    public final View.OnClickListener negativeListener;
    /**
     * The code that shows the dialog sets this; DismissListener clears it however the dialog goes
     * away.
     */
    public Dialog dialog;
    public String trackPage;
    public String positiveTrackEvent;
    public String negativeTrackEvent;

    public DialogInfo(
            final Activity activity,
            final String message,
            final String positiveText,
            final View.OnClickListener positiveListener,
            final String negativeText,
            final View.OnClickListener negativeListener) {
        this.activity = activity;
        this.message = message;
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
    }

    public static final class DismissListener implements DialogInterface.OnDismissListener {
        /**
         * The DialogInfo whose dialog field is cleared when the attached dialog is dismissed.
         */
        final DialogInfo val$info;

        public DismissListener(DialogInfo dialogInfo) {
            this.val$info = dialogInfo;
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            val$info.dialog = null;
        }
    }

    public static final class ConfirmClickListener extends CustomClickListener {
        final Dialog val$dialog;
        final DialogInfo val$info;

        public ConfirmClickListener(DialogInfo dialogInfo, Dialog dialog) {
            super();
            this.val$info = dialogInfo;
            this.val$dialog = dialog;
        }

        @Override
        public final void onCustomClick(View v) {
            // positiveTrackEvent is read here, so a value assigned after the dialog was built
            // still takes effect.
            AnalyticsTracker
                    .getInstance()
                    .trackClick(val$info.activity, val$info.trackPage, val$info.positiveTrackEvent);
            val$dialog.dismiss();

            // The caller's handler runs after dismiss() has been requested and gets the clicked
            // view; a null handler means the button only closes the dialog.
            if (val$info.positiveListener != null) {
                val$info.positiveListener.onClick(v);
            }
        }
    }

    public static final class CancelClickListener extends CustomClickListener {
        final Dialog val$dialog;
        final DialogInfo val$info;

        public CancelClickListener(DialogInfo dialogInfo, Dialog dialog) {
            super();
            this.val$info = dialogInfo;
            this.val$dialog = dialog;
        }

        @Override
        public final void onCustomClick(View v) {
            // This mirrors ConfirmClickListener but reports negativeTrackEvent and calls
            // negativeListener.
            AnalyticsTracker
                    .getInstance()
                    .trackClick(val$info.activity, val$info.trackPage, val$info.negativeTrackEvent);
            val$dialog.dismiss();

            if (val$info.negativeListener != null) {
                val$info.negativeListener.onClick(v);
            }
        }
    }
}
