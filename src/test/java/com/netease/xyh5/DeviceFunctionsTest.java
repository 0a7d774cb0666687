/*
 * Robolectric tests that drive the client through named bridge calls with JSON-array argument
 * strings. Each test reads either the JSON a call returns or the JSON payload of the event the
 * client sends back to the page. Most tests first set a system service's state through its shadow
 * (package info, battery, clipboard, window), then make the call, so the shadow setup must come
 * before the call. Broadcasts are followed by idle() so their receivers have run before any event
 * is read.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushClientReceiver;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Device and app facts, battery and network notices, and the screen settings the page asks for. */
public class DeviceFunctionsTest extends ClientTestBase {

    @Test
    public void appInfoAndChannel() throws Exception {
        // The first-install time goes into the shadow's package info before getAppInfo runs, so
        // the exact millisecond value can be compared after it travels through the payload as a
        // long.
        shadowOf(client.getPackageManager()).getInternalMutablePackageInfo(client.getPackageName()).firstInstallTime = 1700000000123L;
        call("getAppInfo", "[]");
        JSONObject info = new JSONObject(event("setAppInfo"));
        assertEquals("ad", info.getString("os_name"));
        assertEquals(1700000000123L, info.getLong("firstInstallTime"));
        // Screen facts depend on the emulated device, so only a positive width and the presence of
        // the keys are checked.
        assertTrue(info.getInt("w") > 0 && info.has("hasCutout") && info.has("phone_st_per"));
        // The channel event is read without a call of its own: it follows the getAppInfo call
        // above.
        JSONObject channel = new JSONObject(event("setAppChannel"));
        assertEquals("nearme_vivo", channel.getString("appChannel"));
        assertTrue(channel.getBoolean("isFirstLogin"));
        call("getOnlyAppChannel", "[]");
        assertEquals("nearme_vivo", new JSONObject(event("setOnlyAppChannel")).getString("appChannel"));

        call("getAppVersion", "[]");
        assertEquals("com.netease.xyh5", new JSONObject(event("setAppVersion")).getString("packageName"));
        // This call answers in its return value rather than through an event.
        assertEquals(34, new JSONObject(call("getAndroidSDKVersions", "[]")).getInt("targetSDKVer"));
    }

    @Test
    public void pushDeviceIdAndSdkUdid() throws Exception {
        // The intent names this app's package so it reaches the app's own receiver; idle() runs
        // that receiver before getDevId is called.
        client.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID).setPackage(client.getPackageName()).putExtra("devid", "dev-1"));
        idle();
        call("getDevId", "[]");
        assertEquals("dev-1", new JSONObject(event("sendDevIdToServer")).getString("devId"));

        client.sendBroadcast(new Intent(PushClientReceiver.ACTION_NOTIFY_MESSAGE).setPackage(client.getPackageName())
                .putExtra("title", "t").putExtra("msg", "m"));
        idle();
        NotificationManager nm = (NotificationManager) client.getSystemService(Context.NOTIFICATION_SERVICE);
        // The msg extra of the notify broadcast becomes the text of the first posted notification.
        assertEquals("m", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        call("getSdkUdid", "[]");
        String udid = new JSONObject(event("sendSdkUdid")).getString("udid");
        assertEquals(SdkMgr.getInst().getUdid(), udid);
        // The udid sent to the page must also appear in the cookie for the game URL.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(client.getString(R.string.game_url)).contains(udid));
    }

    @Test
    public void batteryAndNetworkNotices() throws Exception {
        BatteryManager battery = (BatteryManager) client.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        call("getBatteryInfo", "[]");
        assertEquals(80, new JSONObject(event("updateBatteryInfo")).getInt("battery_level"));

        // Earlier events are cleared so the next updateBatteryInfo comes from the broadcast, not
        // from the getBatteryInfo call above.
        GamePageConsole.PageShadow.events.clear();
        shadowOf(battery).setIsCharging(true);
        client.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        idle();
        assertEquals(1, new JSONObject(event("updateBatteryInfo")).getInt("charging"));

        call("SycnBatteryAndNetWorkState", "[]");
        assertTrue(new JSONObject(event("updateNetworkState")).has("network"));
    }

    @Test
    public void clipboardWindowAndNotifications() throws Exception {
        ((ClipboardManager) client.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "hello"));
        // The argument is a length limit: the 5-character clip comes back whole with 10 and as an
        // empty string with 3, so a clip over the limit is dropped, not cut.
        assertEquals("hello", new JSONObject(call("getClipBoardData", "[10]")).getString("data"));
        assertEquals("", new JSONObject(call("getClipBoardData", "[3]")).getString("data"));
        assertEquals(0, new JSONObject(call("getWindowMode", "[]")).getInt("mode"));
        assertEquals(1, new JSONObject(call("areNotificationsEnabled", "[]")).getInt("enabled"));
        call("openNotificationsSetting", "[]");
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(client).getNextStartedActivity().getAction());
    }

    @Test
    public void screenModeBrightnessAndInputLayer() throws Exception {
        View decor = client.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // The immersive flag is applied later: it is still unset right after the call and appears
        // only once the main looper has run 500 ms of queued work.
        call("refreshUIVisilityModeDelay", "[]");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        call("setWindowBrightness", "[0.5]");
        assertEquals(0.5, new JSONObject(call("getBrightnessInfo", "[]")).getDouble("windowBrightness"), 0.001);
        // Recovering brightness drops the window override rather than setting a fixed level.
        call("recoverBrightness", "[]");
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, client.getWindow().getAttributes().screenBrightness, 0.001);

        call("initedUIManager", "[]");
        // The native input element the page is told to create is as wide as the decor view.
        assertEquals(decor.getWidth(), new JSONObject(event("initNativeInputElement")).getInt("width"));
    }
}
