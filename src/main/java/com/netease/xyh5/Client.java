package com.netease.xyh5;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's Activity: hosts the plugins, gives Efunction its context, and does the screen,
 * device and exit work that the page asks for. Battery and network changes are told to the page
 * as updateBatteryInfo and updateNetworkState.
 */
public class Client extends XyqClient {
    private static final String TAG = "Client";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Xyqh5InputView inputView;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                notifyAllBatteryInfo();
            } else {
                notifyNetworkState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Efunction.getInstance().setContext(this);
        super.onCreate(savedInstanceState);
        setSystemUIVisilityMode();
        // Asked once, at the first start: storage, then the device information (request code 1110).
        if (getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE).getBoolean("REQUEST_PERMISSION", true)) {
            ((PluginPermission) getPlugin("Permission")).aquairePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1110);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void initPlugins() {
        super.initPlugins();
        pluginMgr.register(new PluginUniSDK());
        pluginMgr.register(new PluginNgVoice());
        pluginMgr.register(new PluginPermission());
        pluginMgr.register(new PluginShare());
    }

    @Override
    protected void onStop() {
        super.onStop();
        applyNextComponentName();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /** The back key asks before leaving the game. */
    @Override
    public void onBackPressed() {
        pluginMgr.onBackPressed(this);
        confirmExit();
    }

    private PluginEgret egret() {
        return (PluginEgret) getPlugin("Egret");
    }

    /** Enables the launcher component of the icon the page chose, and disables the others. */
    private void applyNextComponentName() {
        String next = Efunction.nextComponentName;
        if (next == null) {
            return;
        }
        PackageManager pm = getPackageManager();
        for (String name : Efunction.componentNames) {
            pm.setComponentEnabledSetting(new ComponentName(this, name), name.equals(next)
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        Efunction.nextComponentName = null;
    }

    /** updateBatteryInfo {battery_level, charging}. */
    public void notifyAllBatteryInfo() {
        BatteryManager bm = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        try {
            JSONObject obj = new JSONObject();
            obj.put("battery_level", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            obj.put("charging", bm.isCharging() ? 1 : 0);
            egret().sendToJS("updateBatteryInfo", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** updateNetworkState {network: wifi, mobile, ... or none}. */
    public void notifyNetworkState() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("network", UniSdkUtils.ntGetNetworktype(this));
            egret().sendToJS("updateNetworkState", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** checkHackAppsResult {apps: the listed packages that are installed}. */
    public void checkHackApps(List<String> packages) {
        JSONArray found = new JSONArray();
        for (String pkg : packages) {
            try {
                getPackageManager().getPackageInfo(pkg, 0);
                found.put(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        try {
            egret().sendToJS("checkHackAppsResult", new JSONObject().put("apps", found).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The page is ready: the launch view goes. */
    public void switchToEgret() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((PluginLaunchView) getPlugin("LaunchView")).hide();
            }
        });
    }

    public void setSystemUIVisilityMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    public void setSystemUiVisibilityDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSystemUIVisilityMode();
            }
        }, 500);
    }

    /**
     * Shows the native text box over the page's input element, after waitTime ms. Its rectangle
     * is given in canvas pixels and scaled to the screen; createPos "bottom" puts it at the bottom
     * of the screen instead. With align, the box follows the keyboard's top while it shows.
     */
    public void showInputView(final String bgColor, final String createPos, final int x, final int y, final int w, final int h,
                              final int canvasW, final int canvasH, final boolean align, int waitTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputView == null) {
                    inputView = new Xyqh5InputView(Client.this);
                }
                View decor = getWindow().getDecorView();
                float sx = canvasW > 0 ? decor.getWidth() / (float) canvasW : 1f;
                float sy = canvasH > 0 ? decor.getHeight() / (float) canvasH : 1f;
                int height = Math.round(h * sy);
                if ("bottom".equals(createPos)) {
                    inputView.initLocation(0, decor.getHeight() - height, decor.getWidth(), height);
                } else {
                    inputView.initLocation(Math.round(x * sx), Math.round(y * sy), Math.round(w * sx), height);
                }
                if (align) {
                    Rect visible = new Rect();
                    decor.getWindowVisibleDisplayFrame(visible);
                    inputView.adjustLocation(visible.bottom);
                }
                inputView.show(true);
            }
        }, Math.max(0, waitTime));
    }

    public void closeInputView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inputView != null) {
                    inputView.show(false);
                }
            }
        });
    }

    public ActivityManager.MemoryInfo getMemInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** 0 to 1; below 0 follows the system again. */
    public void setWindowBrightness(final float brightness) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = brightness;
                getWindow().setAttributes(params);
            }
        });
    }

    public float getWindowBrightness() {
        return getWindow().getAttributes().screenBrightness;
    }

    /** The system setting, 0 to 255. */
    public int getSystemBrightness() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void recoverBrightness() {
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /** The channel's own exit view where it has one; otherwise a dialog asks. */
    public void confirmExit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SdkMgr.getInst().ntOpenExitView()) {
                    return;
                }
                MakeSureDialog dialog = new MakeSureDialog(Client.this, "确定要退出游戏吗？", "取消", "确定", true);
                dialog.setDialogClickListener(new MakeSureDialog.onClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Log.d(TAG, "exit confirmed");
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                dialog.show(true);
            }
        });
    }
}
