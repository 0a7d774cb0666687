/*
 * Shows at most one registered tool view at a time inside a shared container and tracks whether
 * one is open.
 */
package com.netease.ntunisdk.piclib.utils;

import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

/**
 * 工具栏容器：同一时间只显示一个工具视图
 */
public class ViewFuncManager {
    private final FrameLayout container;
    private final ArrayMap<String, View> views = new ArrayMap<>();
    private boolean showing;

    public ViewFuncManager(FrameLayout container) {
        this.container = container;
    }

    public void addView(String tag, View view) {
        // Starts hidden, so adding a view never shows it.
        view.setVisibility(View.GONE);
        views.put(tag, view);
        container.addView(view);
    }

    public void show(String tag) {
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).setVisibility(tag.equals(views.keyAt(i)) ? View.VISIBLE : View.GONE);
        }
        container.setVisibility(View.VISIBLE);
        // False if the tag was never added, even though the container was made visible.
        showing = views.containsKey(tag);
    }

    public void dismiss() {
        // The container itself stays visible.
        for (View view : views.values()) {
            view.setVisibility(View.GONE);
        }
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
