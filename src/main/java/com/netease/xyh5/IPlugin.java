package com.netease.xyh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A part of the client that XyqClient drives: it gets every Activity callback and is looked up
 * by its name.
 */
public interface IPlugin {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    String getName();

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onBackPressed(Activity activity);
}
