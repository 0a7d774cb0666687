package com.netease.xyh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A part of the client that XyqClient drives: it gets every Activity callback and is looked up
 * by its name. A plugin overrides the callbacks it acts on.
 */
public interface IPlugin {
    default void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void onNewIntent(Activity activity, Intent intent) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onPause(Activity activity) {
    }

    default void onStop(Activity activity) {
    }

    default void onRestart(Activity activity) {
    }

    default void onResume(Activity activity) {
    }

    default void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    default void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    String getName();

    default void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    default void onBackPressed(Activity activity) {
    }
}
