package com.netease.mobile.link.widget;

import android.view.View;

import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;

/**
 * Base click listener that plays a click sound through SoundPlayer and then calls the subclass's
 * onCustomClick. By default each click is handled at once; after enableCustomClick, clicks pass
 * through a ViewUtils.ThrottledClickListener, whose onSafeClick calls back into innerCustomClick.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    /**
     * When false, clicks go directly to innerCustomClick and are not throttled.
     */
    private boolean enabled = false;
    private ViewUtils.ThrottledClickListener listener;
    /**
     * Any value above zero plays the sound; nothing in this class changes it from 1.
     */
    private int soundEnabled = 1; // 是否点击时是否播放声音


    /**
     * 点击事件会依次调用sound和onCustomClick
     */
    private void innerCustomClick(View v) {
        if(soundEnabled > 0) {
            SoundPlayer.getInstance().playClickSound();
        }
        onCustomClick(v);
        Logger2.debugMessage("CustomClickListener innerCustomClick() is called!");
    }

    /**
     * 开启后点击事件经由ViewUtils.ThrottledClickListener转发
     */
    public final CustomClickListener enableCustomClick() {
        enabled = true;
        listener = new ViewUtils.ThrottledClickListener() {
            @Override
            public final void onSafeClick(View v) {
                innerCustomClick(v);
            }
        };

        // Returns this so the call can be chained onto creating the listener.
        return this;
    }

    protected abstract void onCustomClick(View v);

    @Override
    public void onClick(View v) {
        if(enabled && listener != null) {
            listener.onClick(v);
        } else {
            innerCustomClick(v);
        }
    }
}
