/*
 * An EditText that, in landscape configuration, refuses focus and instead opens a
 * FloatEditorDialog on click, whose editor writes text back into it. Listeners given to the public
 * setters are kept in ListenerInfo. The wrappers that init installs through super run the float
 * editor logic first and then forward to them. In landscape, focus is simulated by a view tag that
 * the dialog sets on show and clears on dismiss. In portrait no dialog is created and the field
 * behaves like a plain EditText.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;

/**
 * 扩展EditText，支持自定义的全屏输入弹出框
 */
public class ExpandEditText extends EditText {
    // View tag key holding the focus state simulated while the float editor is used
    public static final int FOCUS_TAG_KEY = -60875;

    public ExpandEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private FloatEditorDialog createFloatEditor(Context context, int maxLength) {
        return new FloatEditorDialog(context, this, maxLength);
    }

    private FloatEditorDialog floatEditor;
    boolean landscape = true;

    private void init(Context context, AttributeSet attrs) {
        // -1 means no limit; the dialog adds a length filter only for values above zero.
        int maxLength = -1;

        if (null != attrs) {
            try {
                maxLength = attrs.getAttributeIntValue(
                        "http://schemas.android.com/apk/res/android", "maxLength", -1);
            } catch (Exception e) {
                Logger2.logThrowable(e);
            }
        }

        landscape = ViewUtils.isLandscapeConfig(context);
        // In portrait floatEditor stays null, and each method below checks for that before
        // touching the dialog.
        floatEditor = landscape ? createFloatEditor(context, maxLength) : null;

        if (landscape) {
            setFocusable(false);
            setCursorVisible(false);
        } else {
            // Portrait only: real focus changes are forwarded to the stored listener. In landscape
            // the field cannot take focus, so updateFocused calls that listener instead.
            super.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean isFocused) {
                    if (null != getListenerInfo().focusListener) {
                        getListenerInfo().focusListener.onFocusChange(view, isFocused);
                    }
                }
            });
        }

        super.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A click opens the float editor (landscape only) before the caller's own click
                // listener runs.
                if (null != floatEditor) {
                    FloatEditorPresentController.getInstance().showFloatEditor(
                            ExpandEditText.this, floatEditor);
                }

                if (null != getListenerInfo().clickListener) {
                    getListenerInfo().clickListener.onClick(view);
                }
            }
        });

        super.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // An IME action closes the float editor before the caller's editor action listener
                // decides the return value; false when none is set.
                if (null != floatEditor) {
                    FloatEditorPresentController.getInstance().dismissFloatEditor(floatEditor);
                }

                if (null != getListenerInfo().editorActionListener) {
                    return getListenerInfo().editorActionListener.onEditorAction(
                            view, actionId, event);
                }

                return false;
            }
        });
    }

    /**
     * For a landscape ExpandEditText, focused means the tag holds "1", and a missing tag or "0"
     * gives false. Other EditTexts and portrait ExpandEditTexts use real focus, and a null view
     * gives false.
     */
    public static boolean checkViewFocusedTag(EditText view) {
        if (view instanceof ExpandEditText) {
            ExpandEditText editText = (ExpandEditText) view;
            if (!editText.landscape) {
                Logger2.debugMessage("checkFocused: not landscape, direct isFocused");
                return editText.isFocused();
            }
        } else {
            return view != null && view.isFocused();
        }

        return view != null && "1".equals(view.getTag(FOCUS_TAG_KEY));
    }

    public static void updateFocused(EditText view, boolean focused) {
        ExpandEditText editText;
        if (view instanceof ExpandEditText) {
            Logger2.debugMessage("updateFocused: " + view + " " + focused);
            editText = (ExpandEditText) view;
            if (!editText.landscape) {
                Logger2.debugMessage("updateFocused: not landscape, update ignore");
                return;
            }
        } else {
            return;
        }

        // Stores "1" or "0" and then calls the stored focus listener with the new state, e.g. so
        // ClearableInputHelper recomputes its clear button. Views that are not ExpandEditText and
        // portrait fields return earlier with no change.
        view.setTag(FOCUS_TAG_KEY, focused ? "1" : "0");
        if (editText.getListenerInfo().focusListener != null) {
            editText.getListenerInfo().focusListener.onFocusChange(editText, focused);
        }
    }

    static final class ListenerInfo {
        OnFocusChangeListener focusListener;
        OnClickListener clickListener;
        ViewUtils.EditorActionListener editorActionListener;
    }

    private ListenerInfo listenerInfo = null;

    /**
     * Created on first use and reused, so all setters and wrappers share one holder.
     */
    private ListenerInfo getListenerInfo() {
        if (listenerInfo != null) {
            return listenerInfo;
        }
        listenerInfo = new ListenerInfo();
        return listenerInfo;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        getListenerInfo().clickListener = l;
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        // Only ViewUtils.EditorActionListener instances are stored, and in landscape the same one
        // becomes the dialog's confirm listener. Listeners of any other type are ignored, and the
        // internal wrapper stays in place.
        if (l instanceof ViewUtils.EditorActionListener) {
            getListenerInfo().editorActionListener = (ViewUtils.EditorActionListener) l;
            if (null != floatEditor) {
                floatEditor.getListeners().confirmListener = getListenerInfo().editorActionListener;
            }
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        getListenerInfo().focusListener = l;
    }

    /**
     * Has no effect in portrait, where there is no dialog.
     */
    public void setOnPassPlainStateChangeListener(EditorListener l) {
        if (null != floatEditor) {
            floatEditor.getListeners().passPlainListener = l;
        }
    }

    public void setPassPlain(boolean passPlain) {
        if (null != floatEditor) {
            floatEditor.applyPassPlain(passPlain);
        }
    }

    /**
     * Closes the float editor through the controller so its session is released too; does nothing
     * in portrait.
     */
    public void stopExpand() {
        if (null != floatEditor) {
            FloatEditorPresentController.getInstance().dismissFloatEditor(floatEditor);
        }
    }
}
