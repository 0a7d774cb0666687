/*
 * Dialog whose show and dismiss log and swallow exceptions instead of throwing, and skip the call
 * when the dialog is already in the requested state. Unless a subclass overrides isCustomWindow to
 * return true, the window is made non-focusable while status bar styling is applied and the dialog
 * is shown, then made focusable again. The styling is also reapplied each time the window gains
 * focus.
 */
package com.netease.mobile.link.widget;

import android.app.Dialog;
import android.content.Context;

import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;

/**
 * 显示Dialog时如果出现异常则忽略
 */
public class SafeDialog extends Dialog {
    public SafeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                Logger2.logThrowable(e);
            } catch (Exception e) {
                Logger2.logThrowable(e);
            }
        }
    }


    @Override
    public void show() {
        if (!isShowing()) {
            try {
                if (isCustomWindow()) {
                    super.show();
                } else {
                    ViewUtils.setNotFocusableCompat(getWindow());
                    ViewUtils.applyStatusBarMode(getContext(), getWindow());
                    super.show();
                    ViewUtils.clearNotFocusableCompat(getWindow());
                }
            } catch (IllegalArgumentException e) {
                Logger2.logThrowable(e);
            } catch (Exception e) {
                Logger2.logThrowable(e);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isCustomWindow()) {
            ViewUtils.applyStatusBarMode(getContext(), getWindow());
        }
    }

    /**
     * 是否使用自定义Window属性，默认返回false，使用默认方式显示
     */
    public boolean isCustomWindow() {
        // Subclasses return true to skip the focus and status bar steps and show the window
        // exactly as they set it up.
        return false;
    }
}
