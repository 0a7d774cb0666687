// Stand-in for the game page (the H5 game is not part of this project): starts the app from its
// launcher in Robolectric, then reads lines "<function> <JSON array>" from standard input, hands
// each to the page bridge as the page would, and prints each return value ("< ...") and each
// event the app sends to the page ("event <name> <data>").
package com.netease.xyh5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.BindMobileServerStandIn;
import com.netease.ntunisdk.external.protocol.ProtocolLauncher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePageConsole.PageShadow.class)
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

    /** Starts the app as the home screen does: the launcher, then the Activity it starts. */
    public static Client start() {
        ProtocolLauncher launcher = Robolectric.buildActivity(ProtocolLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(Client.class, next).setup().get();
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

        BindMobileServerStandIn bindServer = startBindMobileServer();
        Client client = start();
        Activity front = client;
        Intent lastStarted = null;
        System.out.println("in front: " + client.getClass().getName() + ", page: " + shadowOf(page(client)).getLastLoadedUrl());
        long last = System.currentTimeMillis();
        int printed = 0;
        int logged = ShadowLog.getLogs().size();
        Dialog shownDialog = null;
        for (String line = ""; !EOF.equals(line); ) {
            line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line != null && !EOF.equals(line) && !line.trim().isEmpty()) {
                String[] parts = line.trim().split("\\s+", 2);
                System.out.println("> " + line.trim());
                if (parts[0].startsWith(":")) {
                    front = mobileLinkCommand(bindServer, front, lastStarted, line.trim().split("\\s+"));
                } else {
                    System.out.println("< " + call(client, parts[0], parts.length > 1 ? parts[1] : "[]"));
                }
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            shadowOf(Looper.getMainLooper()).idle();
            last = now;
            if (EOF.equals(line)) {
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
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
                lastStarted = started;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
                shownDialog = dialog;
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("dialog shown" + (message == null ? "" : ": " + message.getText()));
            }
        }
    }

    /** The bind-mobile server stand-in and the setting that points MobileLink at it. */
    private static BindMobileServerStandIn startBindMobileServer() throws Exception {
        BindMobileServerStandIn server = new BindMobileServerStandIn(null);
        AppConfig.BASE_URL = server.baseUrl();
        return server;
    }

    /**
     * ":account UID TICKET [BOUND]" gives the server an account; ":open" opens the activity last
     * started; ":tap ID" taps the front activity's view of that id name; ":screen" prints its texts.
     * Returns the front activity.
     */
    private static Activity mobileLinkCommand(BindMobileServerStandIn server, Activity front, Intent started, String[] cmd) {
        if (":account".equals(cmd[0]) && cmd.length > 2) {
            server.addAccount(cmd[1], cmd[2]).bound = cmd.length > 3 ? cmd[3] : null;
        } else if (":open".equals(cmd[0]) && started != null) {
            front = Robolectric.buildActivity(loadActivity(started), started).setup().get();
            System.out.println("front " + front.getClass().getName());
        } else if (":tap".equals(cmd[0]) && cmd.length > 1) {
            android.view.View view = front.findViewById(front.getResources().getIdentifier(cmd[1], "id", front.getPackageName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println(view == null ? "no view " + cmd[1] : "tapped " + cmd[1] + ": " + view.performClick());
        } else if (":screen".equals(cmd[0])) {
            printTexts(front.getWindow().getDecorView());
        } else {
            System.out.println("unknown command " + cmd[0]);
        }
        return front;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void printTexts(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("screen " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GamePageConsole.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
