/*
 * A capture button made of two stacked circles and a progress ring. A single tap pulses the front
 * circle and reports onSingleClick. A long press grows the back circle and shrinks the front one,
 * and onLongPressStart is reported only when that animation ends without being cancelled. Lifting
 * the finger or a cancelled gesture animates the circles back and reports onLongPressEnd if
 * recording had started. Touches flow from onTouchEvent into a GestureDetector; enableCatch,
 * longPressFuncEnable, longPressEnable and singleClickFuncEnable gate each path. Each animation
 * runs in a fresh AnimatorSet that carries over the listener added in init, and that listener
 * drives the change from readyCatchVideo to catchingVideo.
 */
package com.netease.ntunisdk.piclib.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.UniSdkUtils;

public class CatchMediaView extends FrameLayout {

    private static final String TAG = CatchMediaView.class.getSimpleName();

    /**
     * Duration in milliseconds shared by every set, including those created by renewAnimatorSet.
     */
    private int animationDuration = 300;
    private AnimatorSet animatorSet = new AnimatorSet();

    private GestureDetector mGestureDetector;

    private CatchMediaCircleView ivBackCircle;
    private CatchMediaCircleView ivFrontCircle;

    private CircleProgressView circleProgressView;

    /**
     * Updated by the animators' update listeners, so a new animation starts from the scale at
     * which an interrupted one stopped instead of jumping.
     */
    private float currentBackChangedScale = 1.0f;
    /**
     * Big back diameter divided by small; with dimens of 90 px and 60 px, for example, the back
     * circle grows to 1.5 times its size.
     */
    private float backDestChangedScale;

    private float currentFrontChangedScale = 1.0f;
    /**
     * Small front diameter divided by big, so the front circle shrinks whenever the small dimen is
     * less than the big one.
     */
    private float frontDestChangedScale;

    /**
     * readyCatchVideo is true only while the grow animation is pending, and catchingVideo is true
     * from onLongPressStart until onLongPressEnd.
     */
    private boolean readyCatchVideo = false;
    private boolean catchingVideo = false;

    /**
     * Both long-press flags must be true for a long press to start recording, and
     * longPressFuncEnable alone decides whether release handling runs; longPressEnable defaults to
     * true, while the other two default to false.
     */
    private boolean longPressFuncEnable;
    private boolean singleClickFuncEnable;
    private boolean longPressEnable = true;

    /**
     * Volatile, so a change made on another thread is seen by the next touch; while it is false,
     * touches are consumed but ignored.
     */
    private volatile boolean enableCatch = true;

    private OnClickEventListener onClickEventListener;

    public CatchMediaView(Context context) {
        super(context);
        init();
    }

    public CatchMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CatchMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CatchMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        try {
            setClickable(true);
            Resources resources = getResources();
            backDestChangedScale = ((float) resources.getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_back_big_diameter_dp)) /
                    ((float) resources.getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_back_small_diameter_dp));
            frontDestChangedScale = ((float) resources.getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_front_small_diameter_dp)) /
                    ((float) resources.getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_front_big_diameter_dp));
            // With a null root, the layout root's layout_ attributes are not applied; addView
            // gives it this FrameLayout's default params.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_catch_media, null);
            ivBackCircle = view.findViewById(R.id.iv_uni_piclib_catch_media_back_circle);
            ivFrontCircle = view.findViewById(R.id.iv_uni_piclib_catch_media_front_circle);
            circleProgressView = view.findViewById(R.id.cpv_uni_piclib_catch_media_progress);
            ivBackCircle.setColor(Color.parseColor("#f2f4f3"));
            ivFrontCircle.setColor(Color.WHITE);

            mGestureDetector = new GestureDetector(getContext(), new OnGestureListenerImpl());
            animatorSet.setDuration(animationDuration);
            // AnimatorSet.cancel calls onAnimationCancel before onAnimationEnd, so clearing
            // readyCatchVideo on cancel keeps an interrupted grow from reporting onLongPressStart.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    UniSdkUtils.d(TAG, "init -> onAnimationStart");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    UniSdkUtils.d(TAG, "init -> onAnimationCancel");
                    readyCatchVideo = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    UniSdkUtils.d(TAG, "init -> onAnimationEnd -> readyCatchVideo : " + readyCatchVideo);
                    if (readyCatchVideo) {
                        catchingVideo = true;
                        if (null != onClickEventListener) {
                            onClickEventListener.onLongPressStart();
                        }
                    }
                    readyCatchVideo = false;
                }
            });
            addView(view);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "init -> " + e);
        }
    }

    /**
     * The ring keeps this duration for its later countdowns; it is checked for null here because
     * init may have failed.
     */
    public void setProgressDuration(long duration) {
        UniSdkUtils.d(TAG, "setProgressDuration -> duration: " + duration);
        if (null != circleProgressView) {
            circleProgressView.setDuration(duration);
        }
    }

    public void startProgressAnimation() { //开启倒计时
        circleProgressView.setVisibility(VISIBLE);
        circleProgressView.startAnimation();
    }

    public void cancelProgressAnimation() { //关闭倒计时
        circleProgressView.setVisibility(GONE);
        circleProgressView.cancelAnimation();
    }

    public void enableCatchMedia() {
        this.enableCatch = true;
    }

    public void disableCatchMedia() {
        this.enableCatch = false;
    }

    /**
     * 是否开启长按录制
     */
    public void enableLongPressFunc() {
        this.longPressFuncEnable = true;
    }

    /**
     * 是否开启单击拍照
     */
    public void enableSingleClick() {
        this.singleClickFuncEnable = true;
    }

    public void disableSingleClick() {
        this.singleClickFuncEnable = false;
    }

    /**
     * 是否允许长按录制
     */
    public void enableLongPress() {
        this.longPressEnable = true;
    }

    public void disableLongPress() {
        this.longPressEnable = false;
    }

    /**
     * Returns true even when capture is disabled, so this view takes the whole gesture from
     * ACTION_DOWN onward.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enableCatch) {
            // Release, or a gesture cancelled by a parent or the system, ends any recording and
            // shrinks the circles back. This is handled before the gesture detector because it
            // reports no long-press end.
            if (longPressFuncEnable && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                cancelProgressAnimation();
                resetCatchView();
                // If the finger lifts during the grow animation, resetCatchView cancels it, the
                // cancel callback clears readyCatchVideo, and no start or end is reported.
                if (catchingVideo) {
                    catchingVideo = false;
                    if (null != onClickEventListener) {
                        onClickEventListener.onLongPressEnd();
                    }
                }
            }
            if (null != mGestureDetector) {
                mGestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    public void setOnClickEventListener(OnClickEventListener onClickEventListener) {
        this.onClickEventListener = onClickEventListener;
    }

    /**
     * The running set is cancelled before the flag is set, so the old set's end callback cannot
     * see the new value and start recording early.
     */
    private void startCatchVideoAnimation() {
        try {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            readyCatchVideo = true;
            playScaleAnimation(ivBackCircle, currentBackChangedScale, backDestChangedScale,
                    ivFrontCircle, currentFrontChangedScale, frontDestChangedScale);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "startCatchVideoAnimation -> " + e);
        }

    }

    private void resetCatchView() {
        try {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            playScaleAnimation(ivBackCircle, currentBackChangedScale, 1f,
                    ivFrontCircle, currentFrontChangedScale, 1f);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "resetCatchView -> " + e);
        }
    }

    /**
     * Scales both views on X and Y in one set; only the X animators record the current scale,
     * since each Y animator runs the same values.
     */
    private void playScaleAnimation(View backView, float backViewBeginScale, float backViewDestScale,
                                    View frontView, float frontViewBeginScale, float frontViewDestScale) {
        ObjectAnimator backViewAnimatorX = ObjectAnimator.ofFloat(backView, "scaleX", backViewBeginScale, backViewDestScale);
        ObjectAnimator backViewAnimatorY = ObjectAnimator.ofFloat(backView, "scaleY", backViewBeginScale, backViewDestScale);

        ObjectAnimator frontViewScaleX = ObjectAnimator.ofFloat(frontView, "scaleX", frontViewBeginScale, frontViewDestScale);
        ObjectAnimator frontViewScaleY = ObjectAnimator.ofFloat(frontView, "scaleY", frontViewBeginScale, frontViewDestScale);
        // A fresh set is needed before playTogether, or the previous animators would run again
        // with the new ones.
        renewAnimatorSet();
        animatorSet.playTogether(backViewAnimatorX, backViewAnimatorY, frontViewScaleX, frontViewScaleY);
        backViewAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                // ofFloat produces Float values; the check only guards the cast.
                if (null != animatedValue && (animatedValue instanceof Float || animatedValue instanceof Double)) {
                    currentBackChangedScale = (float) animatedValue;
                }
            }
        });
        frontViewScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (null != animatedValue && (animatedValue instanceof Float || animatedValue instanceof Double)) {
                    currentFrontChangedScale = (float) animatedValue;
                }
            }
        });
        animatorSet.start();
    }

    /**
     * playTogether adds to the set's earlier animators, so each animation gets a new set with the
     * same duration and listeners.
     */
    private void renewAnimatorSet() {
        AnimatorSet lastSet = animatorSet;
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(animationDuration);
        for (Animator.AnimatorListener listener : lastSet.getListeners()) {
            animatorSet.addListener(listener);
        }
    }

    /**
     * The front circle dips to frontDestChangedScale and returns to 1 within the same 300 ms, and
     * the back circle is left alone. The cancel also clears a pending long-press start.
     */
    private void playCatchPictureAnimation() {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        ObjectAnimator frontViewScaleX = ObjectAnimator.ofFloat(ivFrontCircle, "scaleX",
                currentFrontChangedScale, frontDestChangedScale, 1f);
        ObjectAnimator frontViewScaleY = ObjectAnimator.ofFloat(ivFrontCircle, "scaleY",
                currentFrontChangedScale, frontDestChangedScale, 1f);

        renewAnimatorSet();
        animatorSet.playTogether(frontViewScaleX, frontViewScaleY);
        frontViewScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (null != animatedValue && (animatedValue instanceof Float || animatedValue instanceof Double)) {
                    currentFrontChangedScale = (float) animatedValue;
                }
            }
        });
        animatorSet.start();

    }

    /**
     * Stops the circles wherever they are, without scaling them back, and stops the ring without
     * hiding it; resetAnyAnimation is what animates the circles back to 1.
     */
    public void cancelAnyAnimation() {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        if (null != circleProgressView) {
            circleProgressView.cancelAnimation();
        }
    }

    public void resetAnyAnimation() {
        resetCatchView();
    }

    /**
     * onLongPressEnd follows only an onLongPressStart that was actually reported.
     */
    public interface OnClickEventListener {
        void onSingleClick();

        void onLongPressStart();

        void onLongPressEnd();
    }

    /**
     * GestureDetector does not report onSingleTapUp after a long press, so a gesture triggers
     * either a photo or a recording, never both.
     */
    class OnGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (longPressFuncEnable && longPressEnable) {
                startCatchVideoAnimation();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (singleClickFuncEnable) {
                playCatchPictureAnimation();
                if (null != onClickEventListener) {
                    onClickEventListener.onSingleClick();
                }
            }
            // The return value is not used, because onTouchEvent ignores the detector's result.
            return super.onSingleTapUp(e);
        }
    }
    
}
