/*
 * An EditText that reports each key event it sees before the input method to an optional
 * KeyPreImeListener, then returns the default handling's result. The listener therefore observes
 * keys but cannot consume them; FloatEditorDialog uses it to close on back.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class FloatEditorText extends EditText {
    public FloatEditorText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FloatEditorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatEditorText(Context context) {
        super(context);
    }

    interface KeyPreImeListener {
        void onKeyPreIme(int keyCode, KeyEvent event);
    }

    KeyPreImeListener keyPreImeListener;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyPreImeListener != null) {
            keyPreImeListener.onKeyPreIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeyPreImeListener(KeyPreImeListener listener) {
        this.keyPreImeListener = listener;
    }
}
