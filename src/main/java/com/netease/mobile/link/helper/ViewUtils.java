/*
 * Static helpers for the login screens: system UI and cutout flags, soft keyboard hiding, password
 * field visibility, window focusability, locale and time zone strings, MD5 hex, low-memory checks,
 * and click and editor-action listeners. Many methods catch failures and return a fallback such as
 * 0, "" or false instead of throwing. applyStatusBarMode depends on isLandscapeConfig and the
 * shared immersiveEnabled flag, and logGuideConfig reads the state held by RelatedLoginState.
 */
package com.netease.mobile.link.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.UserConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

public final class ViewUtils {

    public interface HideKeyboardCallback {
        void onKeyboardHidden();
    }

    public static int getStatusBarHeight(Context context) {
        try {
            Resources resources = context.getResources();
            // Looks up the platform's status_bar_height dimension by name; an id of 0 means it
            // wasn't found, and that or any failure returns 0.
            final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable ignore) {}
        return 0;
    }

    public static int getSystemInt(final String key) {
        try {
            // Calls android.os.SystemProperties.getInt through reflection with a default of 0, so
            // a missing key and a reflection failure both give 0.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            return (Integer) (get.invoke(null, key, 0));
        } catch (SecurityException | NoSuchMethodException | ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger2.logThrowable(e);
        } catch (Throwable e) {
            Logger2.logThrowable(e);
        }
        return 0;
    }

    /**
     * Builds a lowercase language-country tag, so Locale en_US gives "en-us"; a locale missing
     * either part, such as a bare "en", falls back to "zh-cn".
     */
    public static String getLocaleTag() {
        final String defaultTag = "zh-cn";
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return defaultTag;
        }
        String l = locale.getLanguage();
        String c = locale.getCountry();
        if (l == null || c == null) {
            return defaultTag;
        }
        l = l.trim().toLowerCase();
        c = c.trim().toLowerCase();
        if (l.equals("") || c.equals("")) {
            return defaultTag;
        }
        return l + "-" + c;
    }

    /**
     * Returns the whole text instead of throwing when beginIndex is out of range.
     */
    public static String substringFrom(String text, int beginIndex) {
        try {
            return text.substring(beginIndex);
        } catch (StringIndexOutOfBoundsException ignore) {
            return text;
        }
    }

    private static String substringRange(String text, int beginIndex, int endIndex) {
        try {
            return text.substring(beginIndex, endIndex);
        } catch (StringIndexOutOfBoundsException ignore) {
            return text;
        }
    }

    /**
     * Returns the text after the first left and before the first right, each searched from the
     * start of text; an empty left means from the beginning and an empty right means to the end.
     * For example between("86-12345", null, "-") is "86" and between("86-12345", "-", null) is
     * "12345". An absent left gives "", an absent right gives the rest after left, and
     * between("a-b-c", "-", "-") gives "" because both searches find the same '-'.
     */
    public static String between(String text, String left, String right) {
        if (text == null) {
            return text;
        }
        int leftIndex = TextUtils.isEmpty(left) ? 0 : (text.contains(left) ? text.indexOf(left) + left.length() : text.indexOf(left));
        int rightIndex = TextUtils.isEmpty(right) ? text.length() : text.indexOf(right);
        if (leftIndex < 0) {
            return "";
        } else if (rightIndex < 0) {
            return substringFrom(text, leftIndex);
        }
        if (rightIndex <= leftIndex) {
            return "";
        }
        return substringRange(text, leftIndex, rightIndex);
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // peekDecorView can return null before the window has a decor view; the exception that
            // follows is swallowed, so the call then has no effect.
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(activity.getWindow().peekDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Read by applyStatusBarMode: when true, landscape screens keep their current flags and only
     * gain the full-screen ones instead of having them replaced.
     */
    public static boolean immersiveEnabled = false;

    /**
     * Acts only when isLandscapeConfig is true. Without immersiveEnabled it overwrites the decor
     * view's flags with a full-screen, hidden-navigation, sticky-immersive set; with it, it ORs
     * the stable and full-screen flags onto the existing ones. Portrait configs are left
     * untouched.
     */
    public static void applyStatusBarMode(Context context, Window window) {
        boolean lightStatusBar = isLandscapeConfig(context) && !immersiveEnabled;
        if (lightStatusBar) {
            if (null == window) {
                return;
            }
            try {
                final View decorview = window.getDecorView();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    decorview.setSystemUiVisibility(8);
                } else {
                    decorview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }

            } catch (Throwable ignore) {
                Logger2.logThrowable(ignore);
            }
        } else if (isLandscapeConfig(context)) {
            try {
                View decorView = window.getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int old = decorView.getSystemUiVisibility();
                    decorView.setSystemUiVisibility((old | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
                }
            } catch (Throwable ignored) {
                Logger2.logThrowable(ignored);
            }
        }
    }

    public static void setTransparentStatusBar(Window window) {
        if (null == window) {
            return;
        }
        // On API 28 and up, lets the window lay out into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        try {
            View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Unlike the first branch of applyStatusBarMode, this keeps any flags already set
                // and adds the full-screen and hidden-navigation ones.
                int old = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(old | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Throwable ignore) {}
    }

    /**
     * alreadyVisible picks the target state: true shows plain text and defaultHideView, false
     * masks the text and shows defaultShowView. The cursor is then placed at the end of any text.
     */
    public static void togglePasswordVisible(EditText editText, boolean alreadyVisible, View defaultHideView, View defaultShowView) {
        if (alreadyVisible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
            defaultHideView.setVisibility(View.VISIBLE);
            defaultShowView.setVisibility(View.GONE);

        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            defaultHideView.setVisibility(View.GONE);
            defaultShowView.setVisibility(View.VISIBLE);
        }
        String txt = editText.getText().toString();
        int length = TextUtils.isEmpty(txt) ? 0 : txt.length();
        if (length > 0) {
            editText.setSelection(length);
        }
    }

    /**
     * Free heap is maxMemory - (totalMemory - freeMemory), the room the heap can still grow into.
     * Level 1 also flags heaps capped below 90 MB, otherwise below 40 MB free, and levels 2, 4 and
     * 8 use 20, 15 and 10 MB. Any other level, any failure, and API 26 and up all give false.
     * Example: max 256 MB, total 100 MB, free 10 MB gives 166 MB, which is low for none of them.
     */
    public static boolean isLowMemory(int trimLevel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }
        boolean lessMemory = false;
        try {
            Runtime runtime = Runtime.getRuntime();
            long appFreeMem = runtime.maxMemory() + runtime.freeMemory() - runtime.totalMemory();
            Logger2.debugMessage("TrimLevel @" + trimLevel + ", availableMemory = " + appFreeMem + ", maxMemory = " + runtime.maxMemory());

            if (1 == trimLevel) {
                lessMemory = (runtime.maxMemory() < 90 * 1024 * 1024) || (appFreeMem < 40 * 1024 * 1024);
            } else if (2 == trimLevel) {
                lessMemory = appFreeMem < 20 * 1024 * 1024;
            } else if (4 == trimLevel) {
                lessMemory = appFreeMem < 15 * 1024 * 1024;
            } else if (8 == trimLevel) {
                lessMemory = appFreeMem < 10 * 1024 * 1024;
            }
        } catch (Throwable t) {
            Logger2.logThrowable(t);
        }
        return lessMemory;
    }

    /**
     * Returns what hideSoftInputFromWindow reports, or false when there is no input manager or the
     * call throws. The callback runs when the input method answers, whatever its result code,
     * through a Handler on the calling thread's Looper, so the caller must be on a Looper thread.
     */
    public static boolean hideKeyboardWithCallback(Activity activity, HideKeyboardCallback callback) {
        // Held weakly so the pending ResultReceiver doesn't keep the callback alive; a callback
        // that has been collected is skipped.
        WeakReference<HideKeyboardCallback> callbackRef = new WeakReference<>(callback);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                return imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0, new ResultReceiver(new Handler()) {
                    @Override
                    protected final void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        HideKeyboardCallback callback = null;
                        if (null != callbackRef) {
                            callback = callbackRef.get();
                        }
                        if (null != callback) {
                            callback.onKeyboardHidden();
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * Anything other than a PasswordTransformationMethod, including no method at all, counts as
     * visible.
     */
    public static boolean isPasswordVisible(EditText editText) {
        TransformationMethod tm = editText.getTransformationMethod();
        return !(tm instanceof PasswordTransformationMethod);
    }

    /**
     * Returns the 16-byte MD5 digest of source, or null if the platform has no MD5 provider.
     */
    public static byte[] md5(byte[] source) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignore) {
            return null;
        }
        md.update(source);
        byte[] digest = md.digest();
        return digest;
    }

    public static String getTimeZoneOffset() {
        TimeZone curTimeZone = TimeZone.getDefault();
        // Uses the raw offset only, so daylight saving is ignored; UTC+8 gives 28800000 ms,
        // returned as "28800".
        int offsetValue = curTimeZone.getRawOffset() / 1000;
        return String.valueOf(offsetValue);
    }

    /**
     * Writes each byte as two lowercase hex digits, so {0x0A, (byte) 0xFF} becomes "0aff"; null in
     * gives null out.
     */
    public static String toHex(byte[] source) {
        if (null == source) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < source.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 would otherwise print as "ffffffff".
            String hex = Integer.toHexString(source[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * FLAG_NOT_FOCUSABLE keeps the window from taking input focus; clearNotFocusable removes it
     * again.
     */
    public static void setNotFocusable(Window window) {
        if (null == window) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * A null or finishing activity counts as gone; on API 17 and up a destroyed one also counts,
     * while older versions check only finishing.
     */
    public static boolean isActivityGone(Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return true;
        }
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            return activity.isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * The answer comes from a boolean resource, not from the device's current orientation; any
     * lookup failure returns true.
     */
    public static boolean isLandscapeConfig(Context context) {
        try {
            Resources resources = context.getResources();
            return resources.getBoolean(R.bool.mobile_link__config_landscape);
        } catch (Exception e) {
            Logger2.logThrowable(e);
        }
        return true;
    }

    public static void clearNotFocusable(Window window) {
        if (null == window) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Treats the done, send, go and next keyboard actions as a click on the text view. These four
     * are consumed even when listener is null, and any other action returns false so its default
     * handling still runs.
     */
    public static final class EditorActionListener implements TextView.OnEditorActionListener {

        public EditorActionListener(View.OnClickListener onClickListener) {
            listener = onClickListener;
        }

        public View.OnClickListener listener;

        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_NEXT:
                    if (null != listener) {
                        listener.onClick(v);
                    }
                    return true;
            }
            return false;
        }
    }

    /**
     * Class.forName throws when the class can't be loaded, so a missing class gives false after
     * the error is logged.
     */
    private static boolean classExists(String qualifiedClassName) {
        Class c;
        try {
            c = Class.forName(qualifiedClassName);
        } catch (Throwable e) {
            Logger2.logThrowable(e);
            return false;
        }
        return c != null;
    }

    /**
     * Subclasses put their work in onSafeClick, which runs at most once per CLICK_INTERVAL
     * milliseconds for each listener instance. It never runs for a null view or for a view whose
     * context is a finishing Activity.
     */
    public static abstract class ThrottledClickListener implements View.OnClickListener {

        private long lastClickTime = 0;

        private final static long CLICK_INTERVAL = 1000;

        protected abstract void onSafeClick(View v);

        @Override
        public void onClick(View v) {
            // Example: a click accepted at 5000 ms blocks one at 5800 ms, and one at 6000 ms
            // passes because 1000 is not below the interval.
            if (SystemClock.elapsedRealtime() - lastClickTime < CLICK_INTERVAL) {
                return;
            }
            boolean activityFinished = false;
            if(null != v) {
                Context context = v.getContext();
                // Only a context that is itself an Activity is checked; a wrapped context skips
                // the finishing check.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing()) {
                        activityFinished = true;
                    }
                }
            } else {
                activityFinished = true;
            }
            if (activityFinished) {
                Logger2.debugMessage("invalid click, it's finishing");
                return;
            }
            // Recorded only for accepted clicks, so rejected taps don't push the window forward.
            lastClickTime = SystemClock.elapsedRealtime();
            onSafeClick(v);
        }
    }

    public static boolean isQuickLoginAvailable() {
        return classExists("com.netease.nis.quicklogin.QuickLogin");
    }

    /**
     * Resolves the server error text through the app context held by RelatedLoginState, and
     * returns "" if any step throws.
     */
    public static String getServerErrorMessage() {
        try {
            return RelatedLoginState.getInstance().getAppInfo().context.getString(R.string.mobile_link__error_server);
        } catch (Exception ignore) {}
        return "";
    }

    /**
     * Does the same as setNotFocusable.
     */
    public static void setNotFocusableCompat(Window window) {
        if (null == window) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Writes the related-login config flags and the user's guide type to the debug log, one per
     * line. guideResp and the login handler must already be set, since nothing here checks them
     * for null. The guide type is chosen in order: forced, then non-forced, then guide switch,
     * else none.
     */
    public static void logGuideConfig() {
        CheckGuideResp checkGuideResp = RelatedLoginState.getInstance().guideResp;
        UserConfig userConfig = RelatedLoginState.getInstance().loginHandler.getUserConfig();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("配置：关联登录：").append(userConfig.mMobileRelatedLogin ? "已开启" : "未开启").append("\n");
        stringBuilder.append("配置：允许修改状态：").append(userConfig.mAllowUpdateRlStatus ? "是" : "否").append("\n");
        stringBuilder.append("配置：需要引导关联手机：").append(userConfig.mGuideRelatedMobile ? "是" : "否").append("\n");
        stringBuilder.append("用户：关联登录：").append(userConfig.mRelatedLoginEnabled ? "已开启" : "未开启").append("\n");
        String guideType = null;
        if (checkGuideResp.isForceGuide()) {
            guideType = "强制";
        } else if (checkGuideResp.isNonForceGuide()) {
            guideType = "非强制";
        } else if (checkGuideResp.isGuideSwitch()) {
            guideType = "引导开启";
        } else {
            guideType = "不引导";
        }
        stringBuilder.append("用户：引导类型：").append(guideType).append("\n");
        Logger2.debugMessage(stringBuilder.toString());
    }

    /**
     * Does the same as clearNotFocusable.
     */
    public static void clearNotFocusableCompat(Window window) {
        if (null == window) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
