// Stand-in for the game page (the H5 game is not part of this project): starts the app from its
// launcher in Robolectric, then reads lines "<function> <JSON array>" from standard input, hands
// each to the page bridge as the page would, and prints each return value ("< ...") and each
// event the app sends to the page ("event <name> <data>").
package com.netease.xyh5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.netease.ntunisdk.child.protecion.GuardianServerStandIn;
import com.netease.ntunisdk.child.protecion.core.Const;
import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.BindMobileServerStandIn;
import com.netease.ntunisdk.external.protocol.ProtocolLauncher;
import com.netease.ntunisdk.ngwebview.NGWebViewActivity;
import com.netease.unisdk.gmbridge5.GmPageServerStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GamePageConsole.PageShadow.class, MediaDecoderShadow.class})
public class GamePageConsole {
    private static final String EOF = "\u0000";

    /** Keeps every event the app sends to the page, as {name, data}. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        public static final List<String[]> events = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            try {
                String call = script.substring(script.lastIndexOf("onNativeEvent(") + "onNativeEvent(".length());
                JSONArray args = new JSONArray("[" + call.substring(0, call.length() - 1) + "]");
                events.add(new String[]{args.getString(0), args.getString(1)});
            } catch (Exception e) {
                events.add(new String[]{"?", script});
            }
        }
    }

    /** The started Client's lifecycle, which the commands background and foreground drive. */
    public static ActivityController<Client> controller;

    /**
     * Starts the app as the home screen does: the app's content providers (Android creates them as
     * the process starts, Robolectric only on first use), the launcher, which finishes in onCreate
     * (so Android never starts it), then the Activity it starts.
     */
    public static Client start() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The device: its media store and 1 GiB free in the data partition.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 19, 1 << 18, 1 << 18);
        // Its cameras, and a camera app that takes photos and videos.
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        for (String capture : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "com.android.camera.Camera";
            device.addResolveInfoForIntent(new Intent(capture), camera);
        }
        for (String type : new String[]{"image/*", "video/*"}) { // and a file picker
            ResolveInfo picker = new ResolveInfo();
            picker.activityInfo = new ActivityInfo();
            picker.activityInfo.packageName = "com.android.documentsui";
            picker.activityInfo.name = "com.android.documentsui.PickActivity";
            device.addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType(type), picker);
        }
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(lens).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(lens).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(facing == CameraCharacteristics.LENS_FACING_BACK ? "0" : "1", lens);
        }
        // Its media player plays an MP4 of the media store for the duration its boxes tell.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (android.os.ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(
                    android.net.Uri.parse(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource")), "r");
                 java.io.FileInputStream in = new java.io.FileInputStream(fd.getFileDescriptor())) {
                long[] video = MediaProvider.readMp4(in, fd.getStatSize());
                return video == null ? null : new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) video[0], 0);
            } catch (java.io.IOException | RuntimeException e) {
                return null;
            }
        });
        surfaces.clear();
        ProtocolLauncher launcher = Robolectric.buildActivity(ProtocolLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(Client.class, next).setup();
        return controller.get();
    }

    private static final java.util.Set<android.view.SurfaceHolder> surfaces = new java.util.HashSet<>();

    /** The device makes the surface of each SurfaceView shown in the view, and drops it when the view is hidden. */
    public static void surfaces(View view) {
        if (view instanceof android.view.SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
            boolean shown = view.isShown();
            if (shown != surfaces.contains(holder)) {
                System.out.println("surface " + (shown ? "shown " : "gone ") + view.getResources().getResourceEntryName(view.getId()));
            }
            for (android.view.SurfaceHolder.Callback callback : (shown ? surfaces.add(holder) : surfaces.remove(holder))
                    ? new ArrayList<>(holder.getCallbacks()) : new ArrayList<android.view.SurfaceHolder.Callback>()) {
                if (shown) {
                    callback.surfaceCreated(holder);
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The app leaves the front (true) for a second, or comes back to it (false). */
    public static void background(boolean leave) {
        if (leave) {
            controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } else {
            controller.restart().resume();
        }
    }

    public static WebView page(Client client) {
        return (WebView) ((ViewGroup) client.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Calls the page bridge as the page's script does: JSCall(function, JSON array text). */
    public static String call(Client client, String func, String args) {
        Object bridge = shadowOf(page(client)).getJavascriptInterface(PluginEgret.JS_INTERFACE);
        return ((PluginEgret.JSBridge) bridge).JSCall(func, args);
    }

    @Test
    public void run() throws Exception {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();

        // The device's animator duration scale is off: Robolectric runs a running animation's
        // frames ahead of the wall clock, which the in-app camera's recording is timed by.
        org.robolectric.util.ReflectionHelpers.callStaticMethod(android.animation.ValueAnimator.class, "setDurationScale",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(float.class, 0f));
        bindServer = new BindMobileServerStandIn();
        AppConfig.BASE_URL = bindServer.baseUrl();
        Client client = start();
        while (shadowOf(client).getNextStartedActivityForResult() != null) {
            // the start's own screens are open already
        }
        System.out.println("in front: " + client.getClass().getName() + ", page: " + shadowOf(page(client)).getLastLoadedUrl());
        GmPageServerStandIn gmServer = new GmPageServerStandIn();
        call(client, "setPropStr", new JSONArray().put("GM_PAGE_URL").put(gmServer.pageUrl()).toString());
        System.out.println("GM page server: " + gmServer.pageUrl());
        String toast = null;
        long last = System.currentTimeMillis();
        int printed = 0;
        int logged = ShadowLog.getLogs().size();
        Dialog shownDialog = null;
        for (String line = ""; !EOF.equals(line); ) {
            line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line != null && !EOF.equals(line) && !line.trim().isEmpty()) {
                System.out.println("> " + line.trim());
            }
            if (line != null && line.trim().matches("background|foreground")) {
                background(line.trim().equals("background"));
            } else if (line != null && !EOF.equals(line) && !line.trim().isEmpty()) {
                String[] parts = line.trim().split("\\s+", 2);
                String args = parts.length > 1 ? parts[1] : "[]";
                String answer = "back".equals(parts[0]) ? back()
                        : "allow".equals(parts[0]) || "deny".equals(parts[0]) ? answer(client, "allow".equals(parts[0]))
                        : "tap".equals(parts[0]) ? tap(parts.length > 1 ? parts[1] : "")
                        : "type".equals(parts[0]) ? typeText(front(client), parts.length > 1 ? parts[1] : "")
                        : "touch".equals(parts[0]) ? touch(front(client), args.split("\\s+"))
                        : "screen".equals(parts[0]) ? front(client).getClass().getName() + windows(front(client)).stream().map(GamePageConsole::texts).reduce("", String::concat)
                        : "page".equals(parts[0]) ? onGmPage("page", parts.length > 1 ? parts[1] : "")
                        : parts[0].matches("guardian|webpage|bindmobile") ? standIn(parts[0], new JSONArray(args))
                        : call(client, parts[0], args);
                if (String.valueOf(answer).startsWith("no button") && gmPage != null) {
                    answer = onGmPage("tap", parts[1]);
                } else if (String.valueOf(answer).startsWith("no button") && front(client) != client) {
                    answer = tapView(front(client), parts[1]);
                }
                System.out.println("< " + answer);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            shadowOf(Looper.getMainLooper()).idle();
            last = now;
            if (EOF.equals(line)) {
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            if (gmPage != null && gmPage.get().isFinishing()) {
                gmPage.pause().stop().destroy();
                gmPage = null;
                System.out.println("GM page closed");
            }
            screens(client);
            windows(front(client)).forEach(GamePageConsole::surfaces);
            for (; printed < PageShadow.events.size(); printed++) {
                String[] event = PageShadow.events.get(printed);
                System.out.println("event " + event[0] + " " + event[1]);
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logged < logs.size(); logged++) {
                ShadowLog.LogItem item = logs.get(logged);
                if (item.type >= Log.INFO) {
                    System.out.println("log " + item.tag + ": " + item.msg);
                }
            }
            for (Intent started; (started = shadowOf(client).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started);
                if (started.getComponent() != null && NGWebViewActivity.class.getName().equals(started.getComponent().getClassName())) {
                    webPage = Robolectric.buildActivity(NGWebViewActivity.class, started).setup();
                    System.out.println("web page: " + started.getStringExtra("URLString"));
                }
                showGmPage(started);
            }
            for (Intent started; gmPage != null && (started = shadowOf(gmPage.get()).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started);
            }
            for (java.util.Map.Entry<String, String> sms : bindServer.smsCodes.entrySet()) {
                if (!sms.getValue().equals(smsShown.put(sms.getKey(), sms.getValue()))) {
                    System.out.println("sms to " + sms.getKey() + ": " + sms.getValue());
                }
            }
            View appToast = shown(front(client), "mobile_link__toast_text");
            if (appToast != null && !((TextView) appToast).getText().toString().equals(toast)) {
                toast = ((TextView) appToast).getText().toString();
                System.out.println("toast " + toast);
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("toast " + toast);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
                shownDialog = dialog;
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("dialog shown" + (message == null ? "" : ": " + message.getText()));
            }
        }
    }

    /** Screens started, newest last: {activity (null: another app's), request, requester, request code (-1: no result)}. */
    private static final List<Object[]> screens = new ArrayList<>();

    /** The app's own screens started open; one started for a result hands it back when it finishes. */
    private static void screens(Client client) {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(client).getNextStartedActivityForResult()) != null; ) {
            String name = started.intent.getComponent() == null ? "" : started.intent.getComponent().getClassName();
            if (name.startsWith("com.netease.unisdk.gmbridge5.") || name.equals(NGWebViewActivity.class.getName())) {
                continue; // the GM page and the SDK's web view are shown by their own commands
            }
            Activity requester = front(client);
            Activity opened = null;
            ResolveInfo app = started.intent.getComponent() == null ? client.getPackageManager().resolveActivity(started.intent, 0) : null;
            if (app != null) { // another app's screen whose stand-in is here (the camera app)
                name = app.activityInfo.name;
            }
            if (started.intent.getComponent() != null && client.getPackageName().equals(started.intent.getComponent().getPackageName())
                    || app != null && hasClass(name)) {
                try {
                    opened = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                            new Intent(started.intent)).setup().get();
                    System.out.println("opened " + opened.getClass().getName());
                } catch (ClassNotFoundException e) {
                    System.out.println("no screen " + name);
                }
            }
            screens.add(new Object[]{opened, started.intent, requester, started.requestCode});
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = (Activity) screens.get(i)[0];
            if (activity != null && activity.isFinishing()) {
                Object[] screen = screens.remove(i);
                int code = shadowOf(activity).getResultCode();
                System.out.println("closed " + activity.getClass().getName() + " result " + code);
                if ((int) screen[3] >= 0) {
                    shadowOf((Activity) screen[2]).receiveResult((Intent) screen[1], code, shadowOf(activity).getResultIntent());
                }
            }
        }
    }

    private static boolean hasClass(String name) {
        try {
            return Class.forName(name) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The front screen: the newest of the app's screens still open, else the Client. */
    static Activity front(Client client) {
        Activity front = client;
        for (Object[] screen : screens) {
            front = screen[0] != null ? (Activity) screen[0] : front;
        }
        return front;
    }

    /** "back": the user presses back on the front screen; another app's screen answers cancel. */
    static String back() {
        if (screens.isEmpty()) {
            return "no screen";
        }
        Object[] top = screens.get(screens.size() - 1);
        if (top[0] != null) {
            ((Activity) top[0]).onBackPressed();
            return "back on " + top[0].getClass().getName();
        }
        screens.remove(top);
        if ((int) top[3] >= 0) {
            shadowOf((Activity) top[2]).receiveResult((Intent) top[1], Activity.RESULT_CANCELED, null);
        }
        return "cancelled " + ((Intent) top[1]).getAction();
    }

    private static ShadowActivity.PermissionsRequest answered;

    /** "allow" / "deny": the user answers Android's permission dialog on the front screen. */
    static String answer(Client client, boolean allow) {
        Activity front = front(client);
        ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
        if (request == null || request == answered) {
            return "no permission asked";
        }
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(front.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        answered = request;
        screens.removeIf(screen -> screen[0] == null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(((Intent) screen[1]).getAction()));
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return (allow ? "allowed " : "denied ") + String.join(",", request.requestedPermissions);
    }

    /** "tap <text>": the user taps the button of the shown dialog that carries this text. */
    static String tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int which = -3; dialog instanceof AlertDialog && dialog.isShowing() && which <= -1; which++) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                return "tapped " + text;
            }
        }
        android.widget.ListView list = dialog instanceof AlertDialog && dialog.isShowing() ? ((AlertDialog) dialog).getListView() : null;
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                return "tapped " + text;
            }
        }
        return "no button " + text;
    }

    private ActivityController<NGWebViewActivity> webPage;

    /**
     * The stand-ins' commands: "guardian [gameId, {user: guardian agreed}]" starts the guardian
     * server and points the plugin at it; "webpage [reqData]" is the script of the page in the SDK's
     * web view telling the app, "webpage [\"back\"]" the back key there; "bindmobile [uid, ticket,
     * bound phone, force-update ticket, {history, needReverify, ticketVerifies, unifyVerifyType}]"
     * gives the bind-mobile server an account, "bindmobile [{useYdSdk, verifyType, roleUpgrade,
     * refusal, line}]" sets its config (refusal: the text refusing it, or null) and puts a SIM of
     * that line number (China Mobile, on mobile data) in the device, whose one-pass the server
     * accepts.
     */
    private String standIn(String command, JSONArray args) throws Exception {
        if (command.equals("guardian")) {
            GuardianServerStandIn server = new GuardianServerStandIn(args.getString(0));
            JSONObject accounts = args.getJSONObject(1);
            for (Iterator<String> users = accounts.keys(); users.hasNext(); ) {
                String user = users.next();
                server.accounts.put(user, accounts.getBoolean(user));
            }
            Const.DEFAULT_HOST = server.host();
            return server.host();
        }
        if (command.equals("bindmobile") && args.opt(0) instanceof JSONObject) {
            JSONObject set = args.getJSONObject(0);
            bindServer.useYdSdk = set.optInt("useYdSdk", bindServer.useYdSdk);
            bindServer.verifyType = set.optInt("verifyType", bindServer.verifyType);
            bindServer.roleUpgrade = set.optInt("roleUpgrade", bindServer.roleUpgrade);
            if (set.has("refusal")) {
                bindServer.configRefusal = set.isNull("refusal") ? null : set.getString("refusal");
            }
            if (set.has("line")) {
                TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                shadowOf(tm).setLine1Number(set.getString("line"));
                shadowOf(tm).setSimOperator("46000");
                bindServer.lines.add(set.getString("line"));
            }
            return "server " + set;
        }
        if (command.equals("bindmobile")) {
            BindMobileServerStandIn.Account account = bindServer.addAccount(args.getString(0), args.getString(1));
            account.bound = args.isNull(2) ? null : args.getString(2);
            account.forceUpdateTicket = args.isNull(3) ? null : args.getString(3);
            JSONObject set = args.optJSONObject(4) == null ? new JSONObject() : args.getJSONObject(4);
            account.history = set.optString("history", null);
            account.needReverify = set.optBoolean("needReverify");
            account.ticketVerifies = set.optBoolean("ticketVerifies", true);
            account.unifyVerifyType = set.optInt("unifyVerifyType", account.unifyVerifyType);
            return "account " + args.getString(0);
        }
        if (webPage == null || webPage.get().isDestroyed()) {
            return "no web page";
        }
        if ("back".equals(args.opt(0))) {
            webPage.get().onBackPressed();
        } else {
            WebView web = (WebView) ((ViewGroup) webPage.get().findViewById(android.R.id.content)).getChildAt(0);
            ((NGWebViewActivity.Bridge) shadowOf(web).getJavascriptInterface(NGWebViewActivity.JS_INTERFACE))
                    .notifyNative(args.getJSONObject(0).toString());
        }
        if (webPage.get().isFinishing()) {
            webPage.pause().stop().destroy();
        }
        return "";
    }

    // ---- The GM page the app opens is shown; "page <url>" makes its page go to url (the page's
    // requests), "tap <view id>" taps a view of it or of its dialog, "tap <n>" a dialog's item n. ----
    private ActivityController<? extends Activity> gmPage;

    private void showGmPage(Intent intent) {
        if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.netease.unisdk.gmbridge5.")) {
            try {
                gmPage = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                System.out.println("GM page shown: " + intent.getStringExtra("GM_WEBVIEW_URL"));
            } catch (Exception e) {
                System.out.println("GM page not shown: " + e);
            }
        }
    }

    /** The bind-mobile server stand-in, to which AppConfig.BASE_URL points MobileLink. */
    private BindMobileServerStandIn bindServer;

    /** The SMS codes printed so far, by number. */
    private final java.util.Map<String, String> smsShown = new java.util.HashMap<>();

    /**
     * "tap <view id>[:n] [link | n]" on an app screen: taps its (n-th, from 0) shown view of that id
     * name (or the link of that text in it, or its item n), a second after the last tap.
     */
    private static String tapView(Activity screen, String arg) {
        String[] idLink = arg.split("\\s+", 2);
        View view = shown(screen, idLink[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (view == null) {
            return "no view " + arg;
        }
        if (idLink.length > 1 && idLink[1].matches("\\d+") && view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(Integer.parseInt(idLink[1]));
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        if (idLink.length > 1 && text instanceof android.text.Spanned) {
            android.text.Spanned spanned = (android.text.Spanned) text;
            for (android.text.style.ClickableSpan link : spanned.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                if (idLink[1].contentEquals(text.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
                    link.onClick(view);
                    return "tapped " + arg;
                }
            }
            return "no link " + arg;
        }
        if (view != null) {
            view.performClick();
        }
        return (view == null ? "no item " : "tapped ") + arg;
    }

    /** The front screen's window and the popups and dialogs shown over it, bottom first. */
    public static List<View> windows(Activity screen) {
        List<View> all = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(screen.getWindowManager())).getViews();
        int front = all.indexOf(screen.getWindow().getDecorView());
        return front < 0 ? Arrays.asList(screen.getWindow().getDecorView()) : all.subList(front, all.size());
    }

    /** The n-th ("<view id>:n", from 0) shown view of that id name on the front screen's windows, the top one first. */
    private static View shown(Activity screen, String idN) {
        String[] parts = idN.split(":");
        List<View> windows = windows(screen);
        List<View> found = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0; i--) {
            shown(windows.get(i), screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName()), found);
        }
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return found.size() > n ? found.get(n) : null;
    }

    /** "type <view id> <text>": the user types the text into the shown field of that id name. */
    private static String typeText(Activity screen, String arg) {
        String[] idText = arg.split("\\s+", 2);
        View view = shown(screen, idText[0]);
        if (!(view instanceof TextView)) {
            return "no field " + idText[0];
        }
        ((TextView) view).setText(idText.length > 1 ? idText[1] : "");
        return "typed " + ((TextView) view).getText();
    }

    /** The first view of that id that is shown (a page hidden behind the front one keeps its views), or null. */
    public static View shown(View view, int id) {
        return shown(view, id, new ArrayList<>());
    }

    /** Adds the shown views of that id under the view to found, in layout order; the first found, or null. */
    private static View shown(View view, int id, List<View> found) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getId() == id) {
                found.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * "touch <view id>[:n] x,y [x,y ...] [ms]": a finger goes down on the view at the first point
     * (px in the view), moves through the others 50 ms apart and lifts after holding ms more.
     */
    static String touch(Activity screen, String[] args) {
        View view = shown(screen, args[0]);
        if (view == null) {
            return "no view " + args[0];
        }
        boolean held = !args[args.length - 1].contains(",");
        int points = args.length - 1 - (held ? 1 : 0);
        long down = android.os.SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < points; i++) {
            String[] xy = args[i + 1].split(",");
            x = Float.parseFloat(xy[0]);
            y = Float.parseFloat(xy[1]);
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        for (long t = held ? Long.parseLong(args[args.length - 1]) : 0; t > 0; t -= 100) { // the wall clock goes on as well
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        return "touched " + args[0] + " " + view.getWidth() + "x" + view.getHeight();
    }

    /** "screen": the front screen's name and the texts it shows, a line "<view id>: <text>" each. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String texts = "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            texts = "\n  " + id + ": " + ((TextView) view).getText();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    private String onGmPage(String command, String arg) {
        if (gmPage == null) {
            return "no GM page";
        }
        Activity a = gmPage.get();
        if (command.equals("page")) {
            WebView web = a.findViewById(a.getResources().getIdentifier("web", "id", a.getPackageName()));
            if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) {
                return "taken by the app";
            }
            web.loadUrl(arg);
            return "loaded";
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (arg.matches("\\d+") && ShadowAlertDialog.getLatestAlertDialog() != null) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(arg));
            return "tapped item " + arg;
        }
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : a.getWindow()).getDecorView();
        int id = a.getResources().getIdentifier(arg, "id", a.getPackageName());
        View view = root.findViewById(id != 0 ? id : a.getResources().getIdentifier(arg, "id", "android"));
        return view != null && view.performClick() ? "tapped " + arg : "no view " + arg;
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GamePageConsole.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
