/*
 * Enlarges a view's touchable area by 20dp on every side by installing a TouchDelegate on its
 * parent. expandTouchArea converts the margin to pixels, and applyTouchDelegate does the work in a
 * task posted to the parent, so the hit rectangle is read after the view has been laid out.
 */
package com.netease.mobile.link.helper;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.netease.mobile.link.widget.editor.ExpandEditText;

public final class TouchAreaExpander {

    private static int getTouchExpandPx() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        float dp = 20;
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.625 gives 52.5, plus
        // 0.5 is 53.
        int px = (int) ((density * dp) + 0.5f);
        return px;
    }

    public static void expandTouchArea(View touchView) {
        int px = getTouchExpandPx();
        applyTouchDelegate(touchView, px, px, px, px);
    }

    private static void applyTouchDelegate(final View touchView, final int top, final int bottom, final int left, final int right) {
        // A view not yet attached to a parent gets no delegate, since the delegate lives on the
        // parent.
        if (null == touchView || null == touchView.getParent()) {
            return;
        }
        ((View)touchView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                touchView.setEnabled(true);
                // getHitRect gives the bounds in the parent's coordinates, which is the space
                // TouchDelegate expects.
                touchView.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                // A parent holds only one TouchDelegate, so this replaces any delegate set earlier
                // on the same parent, including one for a sibling.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, touchView);
                if (touchView.getParent() instanceof View) {
                    ((View)touchView.getParent()).setTouchDelegate(touchDelegate);
                    touchView.setTag(ExpandEditText.FOCUS_TAG_KEY, "1");
                }
            }
        });
    }
}
