/*
 * Builds TextView text with clickable, colored ranges. setLinkText wraps the rules in a list, and
 * applyLinks lets each non-null rule place its span on one SpannableString before setting that
 * text. LinkMovementMethod is installed only if some LinkRule actually applied, because spans
 * receive no clicks without it. LinkClickableSpan sets LinkTextView's flag before calling its
 * listener so that the view's own click is skipped.
 */
package com.netease.mobile.link.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * 可点击链接的助手类
 */
public final class LinkSpanHelper {


	private static void applyLinks(TextView textView, String fullString, List<SpanRule> rules) {
		// With null or empty rules the plain string is set without spans.
		if (rules == null || rules.size() <= 0) {
			textView.setText(fullString);
			return;
		}

		boolean hasLink = false;
		SpannableString spannable = new SpannableString(fullString);
		for (SpanRule rule : rules) {
			if (rule != null) {
				// Because apply is the first term of the &&, it runs for every rule, even after a
				// link has been found.
				if (rule.apply(spannable) && !hasLink && rule instanceof LinkRule) {
					hasLink = true;
				}
			}
		}

		textView.setText(spannable);

		if (hasLink) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	static final class LinkClickableSpan extends ClickableSpan {
		private final int color;
		private final boolean underline;
		private final View.OnClickListener listener;

		LinkClickableSpan(int color, boolean underline, View.OnClickListener listener) {
			this.color = color;
			this.underline = underline;
			this.listener = listener;
		}

		@Override
		public final void onClick(View view) {
			// 标记链接已被点击，使LinkTextView.performClick不再处理本次点击
			if (view instanceof LinkTextView) {
				((LinkTextView) view).isLinkClicked = true;
			}
			listener.onClick(view);
		}

		@Override
		public final void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(underline);
		}
	}

	public static interface SpanRule {
		/**
		 * 将该规则应用于文本。
		 * 
		 * @return true，该规则已应用于文本，从而导致链接可点击
		 */
		boolean apply(SpannableString spannable);
	}

	public final static class LinkRule implements SpanRule {
		int start;
		int end;
		int color;
		boolean underline;
		View.OnClickListener listener;

		public LinkRule(int start, int end, int color, View.OnClickListener listener) {
			this(start, end, color, listener, (byte) 0);
		}

		private LinkRule(int start, int end, int color, View.OnClickListener listener,
				byte ignored) {
			this.start = start;
			this.end = end;
			this.color = color;
			// Rules made through the public constructor always get an underline.
			this.underline = true;
			this.listener = listener;
		}

		@Override
		public final boolean apply(SpannableString spannable) {
			// An empty or reversed range, or a missing listener, adds nothing; e.g. start 5 and
			// end 5 returns false. Callers must keep both indices within the string, because
			// setSpan receives them unchanged.
			if (end > start && listener != null) {
				spannable.setSpan(new LinkClickableSpan(color, underline, listener), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return true;
			}

			return false;
		}
	}

	public static void setLinkText(TextView textView, String fullString, SpanRule... rules) {
		applyLinks(textView, fullString, Arrays.asList(rules));
	}
}
