/*
 * Keeps a clear button in step with an EditText: the button shows only while the field has text
 * and counts as focused, and a click on it empties the field. Text and focus listeners recompute
 * visibility on every change, and focus changes also toggle the cursor. An optional done listener
 * is attached as the editor action listener, and reads go through an overridable transform hook.
 */
package com.netease.mobile.link.widget.editor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.widget.CustomClickListener;

public class ClearableInputHelper {
    protected EditText editText;
    protected View clearButton;

    public ClearableInputHelper(EditText editText, View clearButton, View.OnClickListener done) {
        this.editText = editText;
        this.clearButton = clearButton;

        if (null != done) {
            editText.setOnEditorActionListener(new ViewUtils.EditorActionListener(done));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                updateClearVisibility();
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                updateClearVisibility();
                editText.setCursorVisible(hasFocus);
            }
        });

        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new CustomClickListener() {
            @Override
            public final void onCustomClick(View v) {
                editText.setText("");
            }
        });

        updateClearVisibility();
    }

    /**
     * Focus comes from ExpandEditText.checkViewFocusedTag. A landscape ExpandEditText therefore
     * counts as focused while its float editor is open, not by real view focus. Empty text hides
     * the button whatever the focus.
     */
    private void updateClearVisibility() {
        clearButton.setVisibility(
                editText.getText().toString().equals("")
                        || !ExpandEditText.checkViewFocusedTag(editText)
                        ? View.GONE : View.VISIBLE);
    }

    public final String getText() {
        return transformText(editText.getText().toString());
    }

    /**
     * Returns the text unchanged; subclasses override it to shape what getText hands out.
     */
    protected String transformText(String text) {
        return text;
    }

    public final void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the last character, e.g. "abc" leaves it at position 3; skipped
        // for null or empty text.
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(text.length());
        }
    }

    public final void setHint(String hint) {
        editText.setHint(hint);
    }
}
