package com.netease.xyh5;

import android.app.Activity;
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
    public String getName() {
        return TAG;
    }
}
