/*
 * Checks the activity's content view on every layout pass and calls the KeyboardListener only when
 * the keyboard state flips, so repeated layouts in one state give one call. assistActivity creates
 * the listener and attaches it to the view tree.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells when the soft keyboard comes up (the visible part shrinks by over a quarter) and goes down. */
public class GMActivityOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mContent;
    private final GMWebviewActivity.KeyboardListener mListener;
    /**
     * Starts false, so layouts with the keyboard down report nothing until it has come up once.
     */
    private boolean mKeyboardUp;

    private GMActivityOnGlobalLayoutListener(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        mContent = activity.findViewById(android.R.id.content);
        mListener = listener;
    }

    public static void assistActivity(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        GMActivityOnGlobalLayoutListener l = new GMActivityOnGlobalLayoutListener(activity, listener);
        l.mContent.getViewTreeObserver().addOnGlobalLayoutListener(l);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int full = mContent.getRootView().getHeight();
        // Example: root height 2000 and visible height 1400 gives 600 > 500, so up; visible 1600
        // gives 400, not over 500, so down. A root height of 0 counts as down.
        boolean up = full > 0 && full - visible.height() > full / 4;
        if (up != mKeyboardUp) {
            mKeyboardUp = up;
            if (up) {
                mListener.up();
            } else {
                mListener.down();
            }
        }
    }
}
