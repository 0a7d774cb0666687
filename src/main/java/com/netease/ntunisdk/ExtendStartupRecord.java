/*
 * Measures app launch time and background-to-foreground time, and reports both as integer
 * properties through SdkMgr. onAttachBaseContext must run first: it stamps attachTime, registers a
 * process lifecycle observer, loads the preferences and creates the cache map. The observer's
 * ON_START stamps startTime, and its ON_RESUME computes the intervals. Values reported while
 * SdkMgr.getInst() is null are cached in unsetMap and flushed on the next successful report or by
 * rewrite.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Map;

public class ExtendStartupRecord {
    /**
     * Pending property values keyed by name; a duplicate key keeps only the latest value.
     */
    private static HashMap<String, Integer> unsetMap;

    private static final String KEY_FIRST_MS = "FIRST_MS";
    private static final String KEY_IS_FIRST = "IS_FIRST";

    private static SharedPreferences sharedPreferences;
    /**
     * True only on an attach where the IS_FIRST preference has not yet been written.
     */
    private static boolean isFirst;

    private static long attachTime;

    private static long restartTime;
    private static long startTime;

    private static final String APP_TIME_INTERVAL_FIRST_LAUNCH_MS = "APP_TIME_INTERVAL_FIRST_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_CURRENT_LAUNCH_MS = "APP_TIME_INTERVAL_CURRENT_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_BG_TO_FG_MS = "APP_TIME_INTERVAL_BG_TO_FG_MS";

    private static final String TAG = "ExtendStartupRecord";

    /**
     * 针对多个未生成的SDK上报项统一处理
     */
    static void setPropInt(String key, int value) {
        // With an SDK instance, the new value is sent first and then every cached entry is sent
        // and the cache cleared.
        if (null != SdkMgr.getInst()) {
            SdkMgr.getInst().setPropInt(key, value);//直接上报

            if (null != unsetMap && !unsetMap.isEmpty()) {//清空缓存列表

                for (Map.Entry<String, Integer> integerEntry : unsetMap.entrySet()) {
                    SdkMgr.getInst().setPropInt(integerEntry.getKey(), integerEntry.getValue());
                }
                unsetMap.clear();
            }
        } else {//缓存
            Log.e(TAG, "null == SdkMgr.getInst()");
            unsetMap.put(key, value);
        }
    }

    /**
     * 上报缓存的数据项
     */
    static void rewrite() {
        if (null != unsetMap && !unsetMap.isEmpty()) {
            for (Map.Entry<String, Integer> integerEntry : unsetMap.entrySet()) {
                SdkMgr.getInst().setPropInt(integerEntry.getKey(), integerEntry.getValue());
            }
            unsetMap.clear();
        }
    }


    //切前台如何处理 && 可见时如何处理
    static void onLifecycleResume() {
        long resumeTime = System.currentTimeMillis();

        Log.i(TAG, "onLifecycleResume, " + resumeTime);

        // A nonzero attachTime means this is the first resume since attach, so the interval is a
        // launch; for example, attach at 1000 and resume at 3500 gives 2500 ms, and Math.max keeps
        // it at least 1.
        if (0L < attachTime) {
            long res = Math.max(1, resumeTime - attachTime);
            // Zeroing all three stamps makes later resumes count only as returns from the
            // background.
            attachTime = restartTime = startTime = 0L;

            if (isFirst) {
                Log.i(TAG, res+" | 0");
                //首次启动
                sharedPreferences.edit().putLong(KEY_FIRST_MS, res).apply();
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) res);
            } else {
                Log.i(TAG, res+" | 1");
                //首次是啥
                long res2 = sharedPreferences.getLong(KEY_FIRST_MS, 0);
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) res2);


            }
            //本次启动
            setPropInt(APP_TIME_INTERVAL_CURRENT_LAUNCH_MS, (int) res);
        } else if (0L < restartTime || 0L < startTime) {
            // Uses startTime unless restartTime is set and not later than startTime; for example,
            // restart 5000 and start 5200 picks 5000, the earlier stamp.
            long returnTime = (0L >= restartTime || restartTime > startTime) ? startTime : restartTime;
            long res = Math.max(1, resumeTime - returnTime);
            restartTime = startTime = 0L;
            //从后台到前台
            Log.i(TAG, res+" | 2");
            setPropInt(APP_TIME_INTERVAL_BG_TO_FG_MS, (int) res);
        }
    }

    /**
     * 最先
     * @param application application
     */
    static void onAttachBaseContext(Context application) {
        attachTime = System.currentTimeMillis();
        Log.i(TAG, "onAttachBaseContext, " + attachTime);
        // Adds a new observer on every call; it relays ON_START and ON_RESUME to the timing
        // methods.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ExtAppObserver());//应该被注册一次

        sharedPreferences = application.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Reads the flag before writing false, so only the attach that finds no stored flag sees
        // true.
        isFirst = sharedPreferences.getBoolean(KEY_IS_FIRST, true);
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST, false).apply();
        // A new map replaces any earlier cache along with its unreported values.
        unsetMap = new HashMap<>();
        Log.i(TAG, "onAttachBaseContext-end, " + (System.currentTimeMillis() - attachTime));
    }

    static void onLifecycleStart() {
        startTime = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleStart, " + startTime);
    }

    static void onRestart() {
        restartTime = System.currentTimeMillis();
        Log.i(TAG, "onRestart, " + restartTime);
    }

    private static class ExtAppObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        private void onCreate() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onStart() {
            Log.i(TAG, "ON_START, " + System.currentTimeMillis());
            ExtendStartupRecord.onLifecycleStart();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume() {
            Log.i(TAG, "ON_RESUME, " + System.currentTimeMillis());
            ExtendStartupRecord.onLifecycleResume();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onStop() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        private void onAny() {
        }
    }
}
