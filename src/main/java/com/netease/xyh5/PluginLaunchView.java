package com.netease.xyh5;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 插件-启动画面. Covers the game page with the launch image until the page switches to the game.
 */
public class PluginLaunchView implements IPlugin {
    public static final String TAG = "LaunchView";
    private ImageView launchView;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        launchView = new ImageView(activity);
        launchView.setImageResource(R.drawable.ic_launcher);
        launchView.setScaleType(ImageView.ScaleType.CENTER);
        launchView.setBackgroundColor(Color.BLACK);
        activity.addContentView(launchView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Must be called on the UI thread. */
    public void hide() {
        ViewGroup parent = (ViewGroup) launchView.getParent();
        if (parent != null) {
            parent.removeView(launchView);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }
}
