/*
 * Shows a guide view after a delay and keeps it hidden while a web page is in front. One lazily
 * created shared instance holds the activity, view and delay set by init. start schedules the
 * showing, stop hides the view and resets the flags, and setOnWebPage toggles visibility once the
 * guide has been shown. Every visibility change runs on the activity's UI thread. A finished
 * activity makes the instance drop its activity and view references, so later calls do nothing.
 */
package com.netease.mobile.link.relatelogin;

import android.app.Activity;
import android.view.View;

import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class NonForceGuideTimer {

    private int delaySeconds;
    private Timer timer;
    private Activity activity;
    private View guideView;
    /**
     * Double-checked locking singleton; volatile makes the instance built by one thread visible to
     * the others.
     */
    private static volatile NonForceGuideTimer instance = null;

    private boolean onWebPage;
    /**
     * Set when the view becomes visible, or when the delay ends while a web page is in front, so
     * setOnWebPage knows whether to restore the view.
     */
    private boolean guideShown;

    public static NonForceGuideTimer getInstance() {
        if (instance == null) {
            synchronized (NonForceGuideTimer.class) {
                if (instance == null) {
                    instance = new NonForceGuideTimer();
                }
            }
        }
        return instance;
    }

    public final synchronized void init(Activity activity, View guideView, int delaySeconds,
                                        View.OnClickListener listener) {
        Logger2.debugMessage("NonForceGuideTimer init");

        // stop runs first so any previous view is hidden and a pending timer is cancelled before
        // the references are replaced; guideView must be non-null because the listener is set on
        // it directly.
        NonForceGuideTimer.this.stop();
        this.activity = activity;
        this.guideView = guideView;
        this.guideView.setOnClickListener(listener);
        this.delaySeconds = delaySeconds;
    }

    public final void setOnWebPage(boolean onWebPage) {
        Logger2.debugMessage("NonForceGuideTimer setOnWebPage " + onWebPage);
        if (guideView == null) {
            return;
        }

        // A repeated call with the same value returns early, so visibility changes only on a real
        // switch.
        if (this.onWebPage == onWebPage) {
            return;
        }
        this.onWebPage = onWebPage;

        if (guideShown) {
            if (this.onWebPage) {
                setGuideVisibility(View.GONE);
            } else {
                setGuideVisibility(View.VISIBLE);
            }
        }
    }


    public final synchronized void start() {
        Logger2.debugMessage("NonForceGuideTimer start");
        this.cancelTimer();
        if (!isActivityAlive()) {
            return;
        }
        // A delay of zero or less shows the guide at once, with no timer.
        if (this.delaySeconds <= 0L) {
            this.setGuideVisibility(View.VISIBLE);
        } else {
            this.timer = new Timer();
            // The delay is converted to milliseconds, so 3 seconds schedules the task after 3000
            // ms.
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread; while a web page is in front the view
                    // stays hidden and only the flag is set, so a later setOnWebPage(false) shows
                    // it.
                    if (NonForceGuideTimer.this.onWebPage) {
                        Logger2.debugMessage("NonForceGuideTimer current is OnWebPage, just set a label");
                        NonForceGuideTimer.this.guideShown = true;
                    } else {
                        NonForceGuideTimer.this.setGuideVisibility(View.VISIBLE);
                    }
                    NonForceGuideTimer.this.cancelTimer();
                }
            }, this.delaySeconds * 1000L);
        }
    }

    public final synchronized void stop() {
        Logger2.debugMessage("NonForceGuideTimer stop");
        // INVISIBLE keeps the view's layout space, unlike the GONE used while a web page is in
        // front.
        this.setGuideVisibility(View.INVISIBLE);
        this.cancelTimer();
        onWebPage = false;
        guideShown = false;
    }

    private void setGuideVisibility(final int visibility) {
        if (!isActivityAlive()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (guideView != null) {
                    guideView.setVisibility(visibility);
                    if (visibility == View.VISIBLE) {
                        guideShown = true;
                    }
                }
            }
        });

    }

    private void cancelTimer() {
        if (NonForceGuideTimer.this.timer != null) {
            NonForceGuideTimer.this.timer.cancel();
            NonForceGuideTimer.this.timer = null;
        }
    }

    private boolean isActivityAlive() {
        // Once the activity is gone, both references are cleared so later calls return early
        // instead of touching a dead UI.
        if (ViewUtils.isActivityGone(activity)) {
            Logger2.debugMessage("NonForceGuideTimer mActivity is finishing, reset.");
            activity = null;
            guideView = null;
            return false;
        }
        return true;
    }
}
