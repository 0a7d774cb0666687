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
    private static HashMap<String, Integer> unsetMap;

    private static final String KEY_FIRST_MS = "FIRST_MS";
    private static final String KEY_IS_FIRST = "IS_FIRST";

    private static SharedPreferences sharedPreferences;
    private static boolean isFirst;

    private static long time1;

    private static long time2_1;
    private static long time2_2;

    private static final String APP_TIME_INTERVAL_FIRST_LAUNCH_MS = "APP_TIME_INTERVAL_FIRST_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_CURRENT_LAUNCH_MS = "APP_TIME_INTERVAL_CURRENT_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_BG_TO_FG_MS = "APP_TIME_INTERVAL_BG_TO_FG_MS";

    private static final String TAG = "ExtendStartupRecord";

    /**
     * 针对多个未生成的SDK上报项统一处理
     */
    static void setPropInt(String key, int value) {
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
        long time2 = System.currentTimeMillis();

        Log.i(TAG, "onLifecycleResume, " + time2);

        if (0L < time1) {
            long res = Math.max(1, time2 - time1);
            time1 = time2_1 = time2_2 = 0L;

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
        } else if (0L < time2_1 || 0L < time2_2) {
            long time2__ = (0L >= time2_1 || time2_1 > time2_2) ? time2_2 : time2_1;
            long res = Math.max(1, time2 - time2__);
            time2_1 = time2_2 = 0L;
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
        time1 = System.currentTimeMillis();
        Log.i(TAG, "onAttachBaseContext, " + time1);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ExtAppObserver());//应该被注册一次

        sharedPreferences = application.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        isFirst = sharedPreferences.getBoolean(KEY_IS_FIRST, true);
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST, false).apply();
        unsetMap = new HashMap<>();
        Log.i(TAG, "onAttachBaseContext-end, " + (System.currentTimeMillis() - time1));
    }

    static void onLifecycleStart() {
        time2_2 = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleStart, " + time2_2);
    }

    static void onRestart() {
        time2_1 = System.currentTimeMillis();
        Log.i(TAG, "onRestart, " + time2_1);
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
