/*
 * Shows a translucent layer with a centred spinner over the given decor view, and the layer
 * swallows touches. show attaches the layer on its first call, and again after dismiss has
 * detached it. Checking the parent stops the layer being added twice, which Android rejects.
 */
package com.netease.ntunisdk.piclib.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 处理中时盖住整个界面并挡住点击
 */
public class LoadingCover {
    private final ViewGroup decorView;
    private final FrameLayout cover;

    public LoadingCover(Activity activity, ViewGroup decorView) {
        this.decorView = decorView;
        cover = new FrameLayout(activity);
        cover.setBackgroundColor(0x66000000);
        // Clickable, so taps on the layer are consumed instead of reaching the screen below.
        cover.setClickable(true);
        ProgressBar progressBar = new ProgressBar(activity);
        cover.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        if (cover.getParent() == null) {
            decorView.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        cover.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (cover.getParent() != null) {
            decorView.removeView(cover);
        }
    }
}
