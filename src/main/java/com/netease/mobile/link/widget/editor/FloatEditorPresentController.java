/*
 * A process-wide singleton that tracks at most one PresentSession, pairing the float editor dialog
 * being shown with the window token of its target field. showFloatEditor opens a dialog and starts
 * a session, and dismissFloatEditor closes it and releases the session. hideFloatEditor hides the
 * keyboard on the target's window. Each session watches the dialog's layout to notice when the
 * soft keyboard closes, then dismisses the dialog. The entry points are synchronized, so the
 * session field changes under one lock.
 */
package com.netease.mobile.link.widget.editor;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.mobile.link.log.Logger2;

/**
 * FloatEditor显示控制器
 * 全局性的，使用单实例
 */
public final class FloatEditorPresentController {
    private static FloatEditorPresentController instance;

    private FloatEditorPresentController() {
    }

    public static synchronized FloatEditorPresentController getInstance() {
        if (null == instance) {
            instance = new FloatEditorPresentController();
        }

        return instance;
    }

    /**
     * Infers keyboard state from the dialog window's position and runs a delayed check. Subclasses
     * decide what happens once the keyboard, having been seen open, is gone.
     */
    static abstract class SoftInputWatcher implements Runnable {
        private int screenHeight;
        private Window window;
        public volatile boolean checkScheduled;
        public volatile boolean keyboardSeen;

        SoftInputWatcher(FloatEditorDialog dialog) {
            this.window = dialog != null ? dialog.getWindow() : null;

            if (this.window != null) {
                WindowManager wm = this.window.getWindowManager();
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);
                this.screenHeight = point.y;
            } else {
                // A zero height makes shouldScheduleCheck always refuse, so no check ever runs.
                this.screenHeight = 0;
            }

            this.checkScheduled = false;
            this.keyboardSeen = false;
        }

        private boolean isKeyboardShown() {
            View rv = window != null ? window.getDecorView() : null;
            if (rv != null) {
                int[] wxy = new int[2];
                rv.getLocationOnScreen(wxy);

                Logger2.debugMessage(String.format("FEPresentController: isKeyboardOn: @windowY=%d, @windowHeight=%d, @screenHeight=%d", wxy[1], rv.getHeight(), screenHeight));

                // Shown when the window's bottom sits more than 100 px above the screen bottom.
                // For example, screen 1920, window at y 1000 and height 500 gives 1500 + 100 <
                // 1920, so true; with the window bottom at 1900 it is false.
                if (wxy[1] + rv.getHeight() + 100 < screenHeight) {
                    return true;
                }
            }

            return false;
        }

        abstract void onSoftInputGone();

        /**
         * While the keyboard is up this only records that it was seen. When the keyboard looks
         * down, one check is scheduled, and later calls return false until run clears the flag.
         */
        public final synchronized boolean shouldScheduleCheck() {
            if (this.screenHeight <= 0) {
                return false;
            }

            if (isKeyboardShown()) {
                keyboardSeen = true;
                return false;
            } else {
                if (this.checkScheduled) {
                    return false;
                }

                this.checkScheduled = true;
                return true;
            }
        }

        @Override
        public void run() {
            boolean keyboardShown = isKeyboardShown();

            Logger2.debugMessage("FEPresentController: onGlobalLayout check run: " + keyboardShown);

            // Dismissal needs the keyboard to have been seen open first, so a layout before the
            // keyboard appears does not close the editor.
            if (keyboardSeen && !keyboardShown) {
                keyboardSeen = false;

                onSoftInputGone();
            }

            checkScheduled = false;
        }
    }

    /**
     * Links one dialog with its target's window token and the layout listener registered on the
     * dialog's decor view; release removes that listener.
     */
    static final class PresentSession {
        final IBinder windowToken;
        final FloatEditorDialog dialog;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public PresentSession(ExpandEditText editText, FloatEditorDialog dialog) {
            this.windowToken = editText.getWindowToken();
            this.dialog = dialog;

            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                final Handler handler = new Handler();

                final SoftInputWatcher watcher = new SoftInputWatcher(dialog) {
                    @Override
                    final void onSoftInputGone() {
                        Logger2.debugMessage("FEPresentController: onSoftInputMethodGone");

                        FloatEditorPresentController.getInstance().dismissFloatEditor(dialog);
                    }
                };

                @Override
                public final void onGlobalLayout() {
                    if (null != watcher && watcher.shouldScheduleCheck()) {
                        Logger2.debugMessage("FEPresentController: onGlobalLayout check");
                        // The check runs 600 ms later through this handler. Layouts in between
                        // post nothing more, since checkScheduled is still set.
                        handler.postDelayed(watcher, 600);
                    }
                }
            };

            try {
                dialog.getWindow().getDecorView().getViewTreeObserver().
                        addOnGlobalLayoutListener(this.layoutListener);
            } catch (java.lang.IllegalStateException e) {
                // On failure the listener is left null, which makes release skip removal.
                this.layoutListener = null;
            } catch (Exception e) {
                this.layoutListener = null;
            }
        }

        public final void release() {
            if (null != this.dialog && null != this.layoutListener) {
                Window window = this.dialog.getWindow();

                try {
                    ViewTreeObserver vto = window.getDecorView().getViewTreeObserver();
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        vto.removeOnGlobalLayoutListener(this.layoutListener);
                    } else {
                        vto.removeGlobalOnLayoutListener(this.layoutListener);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }

        public final boolean belongsTo(FloatEditorDialog dialog) {
            return this.dialog == dialog;
        }
    }

    private PresentSession currentSession = null;

    /**
     * 释放并隐藏软键盘
     */
    final synchronized void hideFloatEditor(Context context, FloatEditorDialog dialog) {
        // The keyboard is hidden for whatever session is current, but the session is released only
        // when it belongs to the given dialog.
        if (currentSession != null) {
            //强制隐藏输入法UI
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(currentSession.windowToken, 0);
            }

            if (currentSession.belongsTo(dialog)) {
                currentSession.release();
                currentSession = null;
            }
        }
    }

    /**
     * 显示一个输入法遮罩
     */
    final synchronized void showFloatEditor(ExpandEditText editText, FloatEditorDialog dialog) {
        Logger2.debugMessage("FEPresentController: show: " + editText + " " + dialog);

        if (editText == null || dialog == null) {
            return;
        }

        // A new session starts only for a visible target, and only when there is no session, the
        // session belongs to another dialog, or this dialog is not showing. Repeated clicks on a
        // showing editor therefore do nothing. Any old session is released before it is replaced.
        if (editText.getVisibility() == View.VISIBLE) {
            if (currentSession == null
                    || !currentSession.belongsTo(dialog)
                    || !dialog.isShowing()) {
                if (currentSession != null) {
                    currentSession.release();
                }
                currentSession = new PresentSession(editText, dialog);

                dialog.show();
            }
        }
    }

    /**
     * 释放并隐藏输入法遮罩
     */
    final synchronized void dismissFloatEditor(FloatEditorDialog dialog) {
        Logger2.debugMessage("FEPresentController: dismiss: " + dialog);

        // dialog.dismiss also clears the target's focus tag; the session is released only if it
        // belongs to this dialog.
        if (dialog != null) {
            dialog.dismiss();
        }

        if (currentSession != null) {
            if (currentSession.belongsTo(dialog)) {
                currentSession.release();
                currentSession = null;
            }
        }
    }
}
