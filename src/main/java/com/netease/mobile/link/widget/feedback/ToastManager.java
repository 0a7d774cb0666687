/*
 * Shows brief messages as an overlay view added to an activity's content view, one at a time, and
 * queues messages that arrive while one is on screen. Managers are cached per activity hash code
 * behind soft references. display() fades the view in and posts hideRunnable after the message's
 * duration; when the fade-out ends, its listener shows the next queued message or hides the view
 * and clears showing. The showing flag, queue and current are shared between show(), display() and
 * that listener. The Handler is bound to the looper of the thread that built the manager.
 */
package com.netease.mobile.link.widget.feedback;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mobile.link.R;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public final class ToastManager {

    /**
     * Keyed by activity.hashCode(). A SoftReference lets the collector reclaim a manager, in which
     * case getInstance() builds a new one.
     */
    private static final SparseArray<SoftReference<ToastManager>> instances = new SparseArray<>();

    /**
     * Messages that arrive while another is on screen wait here; the fade-out listener displays
     * them in arrival order.
     */
    private final LinkedList<ToastData> queue = new LinkedList<>();

    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    private Handler handler;

    /**
     * True from display() until a fade-out ends with an empty queue. show() uses it to choose
     * between queuing a message and displaying it.
     */
    private boolean showing;
    private View view;
    private TextView textView;

    private ToastData current;

    /**
     * display() posts this after durationMs; the fade-out it starts ends in onAnimationEnd, which
     * moves the queue forward.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            view.startAnimation(fadeOut);
        }
    };


    private ToastManager(Activity activity) {
        // If inflation returns null, or an exception is thrown before view is assigned, view stays
        // null; show() then does nothing, and getInstance() replaces this manager on its next
        // call.
        final ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);

        try {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.mobile_link__toast, container, false);
            if (view == null) {
                return;
            }
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (view != null) {
                if (this.view == null) {
                    // The toast is driven by a root view found by id inside the inflated layout,
                    // which need not be the inflated view itself.
                    this.view = view.findViewById(R.id.netease_mpay_oversea__toast_root);
                }
                this.view.setVisibility(View.GONE);

                textView = (TextView) view.findViewById(R.id.mobile_link__toast_text);

                // fadeIn gets its 600 ms duration in display() on each use, and fadeOut gets its
                // duration here.
                fadeIn = new AlphaAnimation(0, 1);
                fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(600L);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Polling removes the head of the queue. The next message is shown
                        // straight after the fade-out, and showing stays true.
                        ToastData toast = queue.poll();
                        if (toast != null) {
                            display(toast);
                        } else {
                            current = null;
                            ToastManager.this.view.setVisibility(View.GONE);
                            showing = false;
                        }
                    }
                });

                this.handler = new Handler();
            }
        } catch (Exception e) {
        }
    }

    public static synchronized ToastManager getInstance(Activity activity) {
        ToastManager manager;
        SoftReference<ToastManager> instanceRef = instances.get(activity.hashCode());
        if (instanceRef != null) {
            manager = instanceRef.get();
        } else {
            manager = null;
        }

        // A manager with no view, or whose view has zero width or height, is treated as stale and
        // replaced with a fresh one, which adds another overlay view.
        if (manager == null || manager.view == null || manager.view.getWidth() == 0 || manager.view.getHeight() == 0) {
            manager = new ToastManager(activity);
            instanceRef = new SoftReference<>(manager);
            instances.put(activity.hashCode(), instanceRef);
        }

        return manager;
    }

    private void display(ToastData data) {
        showing = true;
        view.setVisibility(View.VISIBLE);
        current = data;

        textView.setText(data.text);
        // ToastData(String) always leaves extra null, so messages from show() are centred; only
        // ToastData with extra set would be left-aligned.
        textView.setGravity((data.extra != null) ? (Gravity.LEFT | Gravity.CENTER_VERTICAL) :
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        fadeIn.setDuration(600L);
        view.startAnimation(fadeIn);
        // Example with the default 2000 ms: the text fades in over 600 ms, fade-out starts 2000 ms
        // after display and lasts 600 ms, and any queued message appears at about 2600 ms.
        handler.postDelayed(hideRunnable, data.durationMs);
    }

    final void show(String message) {
        if (view == null) {
            return;
        }
        // The view is centred in its parent with no top margin; the cast requires its layout
        // params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = 0;
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);

        final ToastData toast = new ToastData(message);
        if (showing) {
            queue.add(toast);
        } else {
            display(toast);
        }
    }

    /**
     * A parcelable holder of one message. The parcel constructor reads text, extra, style, icon
     * and durationMs in the same order that writeToParcel writes them, so the two must change
     * together.
     */
    static final class ToastData implements Parcelable {

        public static final Creator<ToastData> CREATOR = new Creator<ToastData>() {

            @Override
            public ToastData createFromParcel(Parcel source) {
                return new ToastData(source);
            }

            @Override
            public ToastData[] newArray(int size) {
                return new ToastData[size];
            }
        };

        /**
         * Toast 显示内容
         */
        final String text;
        final String extra;
        final int style;
        final Parcelable icon;
        /**
         * 时长
         */
        int durationMs = 2000;

        public ToastData(Parcel source) {
            text = source.readString();
            extra = source.readString();
            style = source.readInt();
            icon = source.readParcelable(getClass().getClassLoader());
            durationMs = source.readInt();
        }

        /**
         * A plain-text message with no extra, style 0, no icon and the 2000 ms default duration.
         */
        public ToastData(String text) {
            this.text = text;
            this.extra = null;
            style = 0;
            icon = null;
            durationMs = 2000;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(extra);
            dest.writeInt(style);
            dest.writeParcelable(icon, 0);
            dest.writeInt(durationMs);
        }
    }
}
