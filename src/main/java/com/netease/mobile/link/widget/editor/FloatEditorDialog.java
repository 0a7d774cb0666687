/*
 * A bottom-anchored dialog whose own FloatEditorText stands in for a target EditText. Show copies
 * the target's text and hint into the editor, and every later edit is copied back into the target,
 * cut to maxLength. Confirming by button or IME action calls the target's confirm listener with
 * the target and then closes. The back key, a touch outside the input area and, via the
 * controller, the keyboard closing also close it. Show and dismiss set the target's simulated
 * focus tag, and closing goes through FloatEditorPresentController so its session is released.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.SafeDialog;
import com.netease.mobile.link.widget.immerse.ImmerseUtils;

public final class FloatEditorDialog extends SafeDialog implements FloatEditorText.KeyPreImeListener {
    /**
     * Decides how the window is sized and which touches close the editor; onTouchEvent delegates
     * to it.
     */
    abstract class DialogLayout { //Layout策略
        abstract void applyLayout(Window w);

        abstract boolean handleTouch(MotionEvent event);
    }

    final class FullScreenLayout extends DialogLayout {
        @Override
        final void applyLayout(Window w) {
            // -1 is MATCH_PARENT for width and height, so the dialog window covers the screen.
            w.setLayout(-1, -1);
        }

        @Override
        final boolean handleTouch(MotionEvent event) {
            // With a full-screen window, a touch released above the top of the input window counts
            // as a tap outside the editor. Returning false leaves the event unconsumed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                View inputWindow = findViewById(R.id.mobile_link__input_window);
                if (inputWindow != null) {
                    int triggerY = inputWindow.getTop();
                    if ((int) event.getY() < triggerY) {
                        dismissKeyboard();
                    }
                }
            }

            return false;
        }
    }

    final class WrapContentLayout extends DialogLayout {
        @Override
        final void applyLayout(Window w) {
            // Full width and WRAP_CONTENT (-2) height, so the window covers only the editor area
            // at the bottom.
            w.setLayout(-1, -2);
        }

        @Override
        final boolean handleTouch(MotionEvent event) {
            // ACTION_OUTSIDE arrives because the constructor sets FLAG_WATCH_OUTSIDE_TOUCH; any
            // touch beyond this window closes the editor.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismissKeyboard();
            }

            return false;
        }
    }

    protected EditText targetEditText;
    protected View passPlainView;
    protected View passMaskView;
    protected FloatEditorText editorText;
    protected TextView confirmButton;
    protected View deleteButton;
    protected Context context;
    protected int maxLength;
    protected boolean passwordType;

    static final class ListenerHolder {
        EditorListener passPlainListener;
        ViewUtils.EditorActionListener confirmListener;
    }

    protected ListenerHolder listeners;
    protected DialogLayout layoutStrategy;

    final ListenerHolder getListeners() {
        if (listeners != null) {
            return listeners;
        }
        listeners = new ListenerHolder();
        return listeners;
    }

    /**
     * True only when every bit of mask is set. For example, type 0x81 (TYPE_CLASS_TEXT 0x01 |
     * TYPE_TEXT_VARIATION_PASSWORD 0x80) with mask 0x80 gives 0x81 & 0x80 = 0x80, so true.
     */
    private static boolean hasFlag(int flag, int mask) {
        return (flag & mask) == mask;
    }

    FloatEditorDialog(Context context, EditText target, int maxLength) {
        super(context, R.style.MobileLink_FloatEditor);

        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }

        getWindow().setGravity(Gravity.BOTTOM);

        setContentView(R.layout.mobile_link__float_editor);
        // From API 14 the window wraps its content and relies on outside-touch events. Older
        // versions use the full-screen strategy, which compares the touch Y with the input window
        // top.
        layoutStrategy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                new WrapContentLayout() : new FullScreenLayout();
        layoutStrategy.applyLayout(getWindow());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind, while
        // WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE. Dimming is cleared, so
        // the screen behind is not darkened.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        if (ViewUtils.isLandscapeConfig(context)) {
            ImmerseUtils.get(context).apply(context, getWindow(),
                    new ImmerseUtils.Entry[]{new ImmerseUtils.Entry(
                            findViewById(R.id.mobile_link__input_window), 3)});
        }

        this.targetEditText = target;
        this.maxLength = maxLength;

        editorText = (FloatEditorText) findViewById(R.id.mobile_link__input_editor);
        editorText.setKeyPreImeListener(this);

        int type = target.getInputType();

        passwordType = hasFlag(type, InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || hasFlag(type, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || hasFlag(type, InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || hasFlag(type, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);

        // The editor takes the target's input type, so password and number fields keep their
        // keyboard and masking.
        editorText.setInputType(type);

        if (maxLength > 0) {
            editorText.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        // The delete button is visible only while the editor has text and focus; the same rule
        // runs again after each text change below.
        editorText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (editorText != null && deleteButton != null) {
                    deleteButton.setVisibility(
                            editorText.getText().toString().equals("")
                                    || !editorText.isFocused() ? View.GONE : View.VISIBLE);
                }
            }
        });

        editorText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                if (editorText != null && deleteButton != null) {
                    deleteButton.setVisibility(
                            editorText.getText().toString().equals("")
                                    || !editorText.isFocused() ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                                                int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before,
                                            int count) {
                if (targetEditText != null) {
                    // Mirrors each edit into the target at once, so the target already holds the
                    // text when confirm runs.
                    setTextWithLimit(targetEditText, s);
                }
            }
        });

        // An IME action on the editor confirms the same way the confirm button does.
        editorText.setOnEditorActionListener(new ViewUtils.EditorActionListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        confirmAndDismiss();
                    }
                }));

        confirmButton = (TextView) findViewById(R.id.mobile_link__input_button);
        confirmButton.setOnClickListener(
                new CustomClickListener() {
                    @Override
                    public final void onCustomClick(View v) {
                        confirmAndDismiss();
                    }
                }.enableCustomClick());

        deleteButton = findViewById(R.id.mobile_link__input_delete);
        deleteButton.setOnClickListener(
                new CustomClickListener() {
                    @Override
                    public final void onCustomClick(View v) {
                        if (editorText != null) {
                            editorText.setText("");
                        }
                    }
                }.enableCustomClick());
    }

    /**
     * Hides the keyboard for this dialog's focused view. Any failure, such as no focused view, is
     * logged, and the editor is still dismissed through the controller.
     */
    private void dismissKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Logger2.logThrowable(e);
        }

        FloatEditorPresentController.getInstance().dismissFloatEditor(this);
    }

    @Override
    public final void onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts on back only on key release, so one press closes the editor once rather than on
        // both down and up.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            dismissKeyboard();
            FloatEditorPresentController.getInstance().dismissFloatEditor(this);
        }
    }

    /**
     * Cuts text to maxLength before setting it and places the cursor after the last character. For
     * example, maxLength 4 and "abcdef" set "abcd" with the cursor at 4. With maxLength at or
     * below zero nothing is cut; exceptions are logged, not thrown.
     */
    protected final void setTextWithLimit(EditText editText, CharSequence text) {
        try {
            if (maxLength > 0 && text != null && text.length() > maxLength) {
                text = text.subSequence(0, maxLength);
            }
            editText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                editText.setSelection(text.length());
            }
        } catch (Exception e) {
            Logger2.logThrowable(e);
        }
    }

    public final void applyPassPlain(boolean plain) {
        if (null != passPlainView && null != passMaskView) {
            ViewUtils.togglePasswordVisible(editorText, plain, passPlainView, passMaskView);
        }
    }

    @Override
    public final boolean isCustomWindow() {
        return true;
    }

    /**
     * Calls the click listener wrapped by the target's confirm listener, passing the target rather
     * than this editor, and then hides the keyboard and closes.
     */
    protected final void confirmAndDismiss() {
        if (getListeners().confirmListener != null) {
            ViewUtils.EditorActionListener listener = getListeners().confirmListener;
            if (listener.listener != null) {
                listener.listener.onClick(targetEditText);
            }
        }

        dismissKeyboard();

        FloatEditorPresentController.getInstance().dismissFloatEditor(this);
    }

    @Override
    public final void dismiss() {
        super.dismiss();

        // Clears the target's focus tag after closing, which in landscape fires its focus listener
        // with false.
        ExpandEditText.updateFocused(targetEditText, false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (layoutStrategy != null) {
            return layoutStrategy.handleTouch(event);
        }
        return false;
    }

    @Override
    public final void show() {
        if (targetEditText == null || editorText == null) {
            return;
        }

        super.show();

        // Marks the target as focused once the dialog is visible, so helpers that use
        // checkViewFocusedTag treat it as focused.
        ExpandEditText.updateFocused(targetEditText, true);

        CharSequence hint = targetEditText.getHint();
        if (!TextUtils.isEmpty(hint)) {
            editorText.setHint(hint);
        }

        applyPassPlain(ViewUtils.isPasswordVisible(targetEditText));

        if (targetEditText.getText() != null) {
            // Copying the target's text into the editor also triggers onTextChanged. That writes
            // the text back into the target, unchanged unless it is longer than maxLength.
            setTextWithLimit(editorText,
                    targetEditText.getText().toString());
        }

        // Set on each show, replacing the previous listener. On dismiss the target loses focus,
        // and the controller hides the keyboard using the target's window token.
        setOnDismissListener(
                new OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        if (targetEditText != null) {
                            targetEditText.clearFocus();
                        }
                        FloatEditorPresentController.getInstance().hideFloatEditor(context, FloatEditorDialog.this);
                    }
                });

        editorText.requestFocus();
    }
}
