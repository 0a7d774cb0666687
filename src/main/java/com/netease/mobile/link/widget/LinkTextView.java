package com.netease.mobile.link.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView that skips its own click when a link span has taken it. Each touch event clears
 * isLinkClicked, LinkClickableSpan.onClick sets it, and performClick then returns true without
 * running the normal click listener.
 */
public class LinkTextView extends TextView {
	public boolean isLinkClicked = false;
	public LinkTextView(Context context) {
		super(context);
	}

	public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		isLinkClicked = false;
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		if (isLinkClicked) {
			return true;
		}
		return super.performClick();
	}
}
