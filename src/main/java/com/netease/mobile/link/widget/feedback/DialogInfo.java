package com.netease.mobile.link.widget.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Holds one dialog's texts, button listeners and tracking names; the button handlers read the
 * tracking fields when clicked, not when built.
 */
public final class DialogInfo {
    public final Activity activity;
    public final String message;
    public final String positiveText;
    public final View.OnClickListener positiveListener;
    public final String negativeText;
    public final View.OnClickListener negativeListener;
    /**
     * Set while the dialog is open and cleared back to null by the dismiss listener.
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
}
