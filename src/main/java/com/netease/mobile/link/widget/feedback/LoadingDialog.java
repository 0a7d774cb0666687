/*
 * A full-screen loading dialog that cannot be cancelled, with a transparent window and status bar.
 * Its show and dismiss wrappers can be called without checking state or catching errors. create()
 * is the only way to build one, and onCreate inflates the loading layout to fill the whole window.
 */
package com.netease.mobile.link.widget.feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.ViewUtils;

public final class LoadingDialog extends Dialog {
    private LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Back, Back-button presses and outside touches do not close it; only dismiss() or
     * dismissSafely() do.
     */
    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Returns at once if the dialog is already up, so repeated calls show it only once, and it
     * swallows any exception that show() throws.
     */
    public void showSafely() {
        if (isShowing()) {
            return;
        }
        try {
            show();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when the dialog is not showing, and it swallows any exception from dismiss().
     */
    public void dismissSafely() {
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // ColorDrawable(0) is fully transparent. requestFeature has to run before
            // setContentView, which is why this step comes first.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            ViewUtils.setTransparentStatusBar(window);
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        setContentView(inflater.inflate(R.layout.mobile_link__loading, null),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // The window stays non-focusable while super.show() attaches it and is made focusable
        // again afterwards. The status bar is made transparent again once the window exists.
        ViewUtils.setNotFocusable(getWindow());
        super.show();
        ViewUtils.setTransparentStatusBar(getWindow());
        ViewUtils.clearNotFocusable(getWindow());
    }
}
