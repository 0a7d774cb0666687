/*
 * Counts down one minute on a TextView, writing the remaining whole seconds plus a suffix on each
 * tick and clearing the text at the end before notifying the listener. Each callback first checks
 * that the activity is present and not finishing; if it is gone, the timer cancels itself and
 * drops its activity, view and listener references.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 在TextView上显示剩余秒数的倒计时器
 */
public final class CountdownTextTimer extends CountDownTimer {
	private Activity activity;
	private final String suffix;
	private TextView textView;
	private OnCountdownFinishListener finishListener;

	public CountdownTextTimer(Activity activity, TextView textView,
			OnCountdownFinishListener listener) {
		this(activity, textView, "s", listener);
	}

	private CountdownTextTimer(Activity activity, TextView textView, String tail, OnCountdownFinishListener finishListener) {
		// The countdown lasts 60000 ms, with ticks every 990 ms.
		super(60 * 1000, 33 * 30);
		this.activity = activity;
		this.textView = textView;
		this.suffix = tail;
		this.finishListener = finishListener;
	}

	private boolean isActivityAlive() {
		return activity != null && !activity.isFinishing();
	}

	private void release() {
		activity = null;
		textView = null;
		finishListener = null;
	}

	@Override
	public final void onFinish() {
		if (isActivityAlive()) {
			textView.setText("");
			if (finishListener != null) {
				finishListener.onCountdownFinished();
			}
		} else {
			release();
		}
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Adding 15 ms keeps a tick that arrives a little early from rounding down, e.g. 58990
		// becomes 59005 and shows 59s instead of 58s.
		millisUntilFinished += 15;
		if (isActivityAlive()) {
			if (TextUtils.isEmpty(suffix)) {
				textView.setText("" + millisUntilFinished / 1000);
			} else {
				textView.setText(String.format(millisUntilFinished / 1000 + "%s", suffix));
			}
		} else {
			cancel();
			release();
		}
	}


	/**
	 *  倒计时结束回调函数
	 */
	public interface OnCountdownFinishListener {
		void onCountdownFinished();
	}
}
