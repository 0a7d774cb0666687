/*
 * Builds a full-screen text entry panel inside a given container, with cancel and finish buttons,
 * a transparent text field and a colour row. The constructor creates the panel hidden. show makes
 * it visible, focuses the field and raises the soft keyboard. Both buttons and dismiss go through
 * close, which hides the panel and the keyboard, hands the text and colour to the output listener,
 * then tells the show/dismiss listener. A cancelled or blank entry is reported as null text. reset
 * closes without any output, and release detaches the panel and its listeners.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.ntunisdk.piclib.utils.ResUtil;

/**
 * 编辑图片上文字的输入面板：完成时输出文字和颜色，取消时输出 null
 */
public class EditTextInputManager {

    public interface OnShowOrDismissListener {
        void onShow();

        void onDismiss();
    }

    public interface OnOutputListener {
        void onOutput(String text, int color);
    }

    private final ViewGroup root;
    /**
     * Dark translucent overlay that is clickable, so while it is visible, touches on it do not
     * reach the views beneath.
     */
    private final FrameLayout panel;
    private final EditText editText;
    /**
     * Colour reported with the output. It stays 0 until setColor runs, either from a caller or
     * from a tap on the colour row.
     */
    private int color;
    private OnShowOrDismissListener onShowOrDismissListener;
    private OnOutputListener onOutputListener;

    public EditTextInputManager(ViewGroup root, Window window) {
        this.root = root;
        Context context = root.getContext();
        panel = new FrameLayout(context);
        panel.setBackgroundColor(0xCC000000);
        panel.setClickable(true);
        panel.setVisibility(View.GONE);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(ResUtil.getString(context, "picedit_cancel"));
        cancel.setOnClickListener(v -> close(false));
        Button done = new Button(context);
        done.setText(ResUtil.getString(context, "picedit_finish"));
        done.setOnClickListener(v -> close(true));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        ColorMagazineView colors = new ColorMagazineView(context);
        // Each tap on the colour row goes through setColor, so the text field recolours at once.
        colors.setOnColorChangedListener(this::setColor);
        column.addView(buttons);
        column.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The colour row is 48 dp tall, converted to pixels using the screen density.
        column.addView(colors, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        panel.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The panel is added once, here, at the container's size. After that, visibility alone
        // decides whether it shows.
        root.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnShowOrDismissListener(OnShowOrDismissListener listener) {
        this.onShowOrDismissListener = listener;
    }

    public void setOnOutputListener(OnOutputListener listener) {
        this.onOutputListener = listener;
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the last character so typing continues the existing text.
        editText.setSelection(editText.getText().length());
    }

    /**
     * 0 表示默认的白色
     */
    public void setColor(int color) {
        // In ARGB, 0 is fully transparent, so it is replaced by white. For example, setColor(0)
        // makes both the field text and the reported colour white.
        this.color = color == 0 ? Color.WHITE : color;
        editText.setTextColor(this.color);
    }

    public boolean isShowing() {
        // Visibility is the only open/closed state, which makes repeated calls to show and close
        // do nothing.
        return panel.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        panel.setVisibility(View.VISIBLE);
        // Raises the panel above any siblings added to the container after it.
        panel.bringToFront();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        if (onShowOrDismissListener != null) {
            onShowOrDismissListener.onShow();
        }
    }

    public void dismiss() {
        close(false);
    }

    private void close(boolean output) {
        if (!isShowing()) {
            return;
        }
        panel.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (onOutputListener != null) {
            String text = editText.getText().toString();
            // Text is passed only on finish, and only if it has a character that is not
            // whitespace. Finishing with "  ", or cancelling with anything, yields null. The
            // colour is passed either way.
            onOutputListener.onOutput(output && text.trim().length() > 0 ? text : null, color);
        }
        // Dismiss is signalled after the output, so a listener sees the result first.
        if (onShowOrDismissListener != null) {
            onShowOrDismissListener.onDismiss();
        }
    }

    /**
     * 关闭面板，不输出
     */
    public void reset() {
        if (isShowing()) {
            // Detaches the output listener while close runs, so it receives nothing, then restores
            // it for later use.
            OnOutputListener listener = onOutputListener;
            onOutputListener = null;
            close(false);
            onOutputListener = listener;
        }
    }

    public void release() {
        // Removes the panel from the container and drops both listeners.
        root.removeView(panel);
        onShowOrDismissListener = null;
        onOutputListener = null;
    }
}
