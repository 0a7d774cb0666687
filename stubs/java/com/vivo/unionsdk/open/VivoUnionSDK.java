// Stand-in for the vivo union SDK's entry point (vivo's SDK, not served): a plain account, pay and
// game-centre service on this device. Login answers the device's own account; pay cannot take money
// and answers unpaid unless a test sets the result; the exit view is a dialog.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.vivo.unionsdk.channel.ChannelInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";
    private static final String GAME_CENTER = "com.vivo.game";
    private static final String SHORTCUT_ID = "vivo_game_center";
    /** The answer of a pay that no one could pay: this stand-in takes no money. */
    private static final int CODE_UNPAID = -2;

    private static VivoAccountCallback accountCallback;
    private static GameTaskCallback gameTaskCallback;
    private static Context appContext;
    private static boolean loggedIn;
    private static boolean cancelNextLogin;
    private static boolean realName;
    private static int age;
    private static Integer nextPayCode;
    private static int faceCode;
    private static long faceTime;
    private static final Map<String, GameTaskInfo> tasks = new HashMap<>();

    /** The SDK starts with the app's agreement: nothing is signed in or paid in this process yet. */
    public static void onPrivacyAgreed(Context context) {
        appContext = context.getApplicationContext();
        loggedIn = cancelNextLogin = realName = false;
        age = faceCode = 0;
        faceTime = 0;
        nextPayCode = null;
        tasks.clear();
        ChannelInfo.getInstance().attach(appContext);
        Log.i(TAG, "privacy agreed");
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void registerGameTaskCallback(Activity activity, GameTaskCallback callback) {
        gameTaskCallback = callback;
    }

    public static void getChannelInfo(final ChannelInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onReadResult(ChannelInfo.getInstance().getChannel()));
    }

    /** Signs in with the device's account (made once, kept in the app's preferences). */
    public static void login(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancelNextLogin) {
                cancelNextLogin = false;
                accountCallback.onVivoAccountLoginCancel();
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            String openId = prefs.getString("com.vivo.unionsdk.OPEN_ID", null);
            if (openId == null) {
                openId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            prefs.edit().putString("com.vivo.unionsdk.OPEN_ID", openId).putBoolean("com.vivo.unionsdk.IS_LOGIN", true).apply();
            loggedIn = true;
            accountCallback.onVivoAccountLogin("vivo_" + openId.substring(0, 6), openId, UUID.randomUUID().toString());
        });
    }

    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loggedIn) {
                callback.onGetRealNameInfoSucc(realName, age);
            } else {
                callback.onGetRealNameInfoFailed();
            }
        });
    }

    public static void payV2(Activity activity, final VivoPayInfo info, final VivoPayCallback callback) {
        final int code = nextPayCode != null ? nextPayCode : CODE_UNPAID;
        nextPayCode = null;
        Log.i(TAG, "pay " + info);
        if ("1".equals(info.extParams.get("faceVerify"))) {
            faceCode = code == 0 ? 1 : 2;
            faceTime = System.currentTimeMillis();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onVivoPayResult(code, new OrderResultInfo()));
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        Log.i(TAG, "role reported: " + roleInfo);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .setOnCancelListener(dialog -> callback.onExitCancel())
                .show();
    }

    public static void jumpGameCenter(Activity activity) {
        try {
            activity.startActivity(gameCenterIntent());
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no game center on this device");
        }
    }

    /** Adds or removes the app's shortcut to the game center; status 0 done, -1 not possible. */
    public static void setDynamicShortcuts(Context context, boolean enable, DynamicShortcutsCallback callback) {
        int status = 0;
        try {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (enable) {
                manager.addDynamicShortcuts(Collections.singletonList(new ShortcutInfo.Builder(context, SHORTCUT_ID)
                        .setShortLabel("游戏中心").setIntent(gameCenterIntent()).build()));
            } else {
                manager.removeDynamicShortcuts(Collections.singletonList(SHORTCUT_ID));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "setDynamicShortcuts: " + e);
            status = -1;
        }
        callback.onDynamicShortcutsStatus(status);
    }

    /**
     * The game center keeps the game's tasks by id: a task starts when it is first notified and
     * ends when its progress reaches 100.
     */
    public static void onGameTaskNotify(Context context, GameTaskInfo info) {
        Log.i(TAG, "game task " + info);
        if (info.id.isEmpty()) {
            return;
        }
        final String id = info.id;
        final boolean started = tasks.put(id, info) == null;
        final boolean ended = info.progress >= 100;
        if (ended) {
            tasks.remove(id);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                gameTaskCallback.onGameTaskStart(id);
            }
            if (ended) {
                gameTaskCallback.onGameTaskEnd(id, 0);
            }
        });
    }

    /** The last face verification, made by a pay that asked for one: 1 passed, 2 failed, 0 none yet. */
    public static void queryFaceVerifyResult(Context context, final FaceVerifyCallback callback) {
        final int code = faceCode;
        final long time = faceTime;
        new Handler(Looper.getMainLooper()).post(() -> callback.onGetFaceVerifyResult(code, time));
    }

    private static Intent gameCenterIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME_CENTER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // ---- what the user does in vivo's screens, and the vivo account's facts: set by the tests ----

    public static void cancelNextLogin() {
        cancelNextLogin = true;
    }

    /** The user logs out in vivo's account screen. */
    public static void logoutByUser(int code) {
        loggedIn = false;
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("com.vivo.unionsdk.IS_LOGIN", false).apply();
        accountCallback.onVivoAccountLogout(code);
    }

    public static void setRealName(boolean verified, int userAge) {
        realName = verified;
        age = userAge;
    }

    /** The code the next pay answers with (0 paid, -1 cancelled, ...). */
    public static void setNextPayResult(int code) {
        nextPayCode = code;
    }
}
