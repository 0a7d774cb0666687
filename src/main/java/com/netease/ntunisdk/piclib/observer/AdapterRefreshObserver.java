/*
 * Refreshes a selection-numbered adapter whenever its page becomes visible again, so selections
 * changed on another page are redrawn.
 */
package com.netease.ntunisdk.piclib.observer;

import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.fragment.HiddenStateChangedFragment;

import java.lang.ref.WeakReference;

/**
 * 页面重新显示时刷新适配器（其他页面可能改变了选择）
 */
public class AdapterRefreshObserver implements HiddenStateChangedFragment.HiddenStateObserver {
    /**
     * Held weakly so the observer does not keep the adapter alive after its page is gone.
     */
    private final WeakReference<SelNumBaseAdapter<?>> adapterRef;

    public AdapterRefreshObserver(SelNumBaseAdapter<?> adapter) {
        adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        SelNumBaseAdapter<?> adapter = adapterRef.get();
        // Only the hidden-to-shown change refreshes, and a collected adapter makes the call a
        // no-op.
        if (!hidden && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
