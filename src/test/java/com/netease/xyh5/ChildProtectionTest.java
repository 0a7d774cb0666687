package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.child.protecion.CheckCallback;
import com.netease.ntunisdk.child.protecion.ChildProtection;
import com.netease.ntunisdk.child.protecion.GuardianServerStandIn;
import com.netease.ntunisdk.child.protecion.core.Const;
import com.netease.ntunisdk.ngwebview.NGWebViewActivity;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The guardian check in the login chain, against the stand-in guardian server and web view. */
public class ChildProtectionTest extends ClientTestBase {
    private GuardianServerStandIn server;

    @Before
    public void startServer() throws Exception {
        // The server knows only this game id. The library test expects 404 for any other.
        server = new GuardianServerStandIn("g102");
        // The account "kid" is known to the server but not yet agreed by a guardian.
        server.accounts.put("kid", false);
        // DEFAULT_HOST is static and is set before any login, so every check goes to this server.
        Const.DEFAULT_HOST = server.host();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The page's login token (Base64 of the login JSON) and the real-name message of the login. */
    private void loginJson(boolean guard, boolean userGuard, String username, String realName) throws Exception {
        call("setPropStr", "[\"SAUTH_RESPONSE_REALNAME_MSG\"," + JSONObject.quote(realName) + "]");
        JSONObject json = new JSONObject().put("config_enable_guardian", guard).put("enable_guardian", userGuard)
                .put("username", username).put("chl_sdk_json", "{\"sdk\":\"" + username + "\"}");
        // NO_WRAP keeps the token on one line inside the JSON argument string.
        call("setLoginToken", "[\"" + Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP) + "\"]");
    }

    /** The channel's login answers code, and the host runs the login-plugin chain; the code the game gets. */
    private int login(int code) throws Exception {
        // Events are cleared first, so awaitEvent sees this login's answer and not an earlier one.
        GamePageConsole.PageShadow.events.clear();
        SdkMgr.getInst().loginDone(code);
        return awaitEvent("onLoginDone").getInt("code");
    }

    /** Waits for the web view that the check opens and shows it. */
    private ActivityController<NGWebViewActivity> page() throws Exception {
        // The page opens only after a server round-trip. This loop waits up to 200 rounds of 50
        // ms, about 10 s, running the main looper between tries.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(client).getNextStartedActivity();
            if (next != null && NGWebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(NGWebViewActivity.class, next).setup();
            }
            Thread.sleep(50);
            idle();
        }
        throw new AssertionError("no web view opened");
    }

    private static void tell(ActivityController<NGWebViewActivity> page, String reqData) {
        // The web view is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        NGWebViewActivity.Bridge bridge = (NGWebViewActivity.Bridge) shadowOf(web).getJavascriptInterface(NGWebViewActivity.JS_INTERFACE);
        bridge.notifyNative(reqData);
        idle();
    }

    @Test
    public void guardOffAdultAndFailedMainLoginPassStraightOn() throws Exception {
        // The check must have finished initialising with code 0 before any login is tried.
        assertNotNull(awaitLog("UniSDK SdkMgr", "child_protection finishInit: 0"));
        // The channel login fails once. The failed main login then reaches the game as code 1,
        // with no check.
        VivoUnionSDK.cancelNextLogin();
        call("loginRequest", "[]");
        assertEquals(1, awaitEvent("onLoginDone").getInt("code"));

        // guard off: neither a login token nor a real-name message is needed
        assertEquals(0, login(0));
        loginJson(false, true, "kid", "");
        assertEquals(0, login(0));

        // an adult: the real-name age range lets the login through without asking the server, which
        // does not know the user; with no age known the server is asked
        loginJson(true, false, "adult", "{\"age_range_v2\":3}");
        assertEquals(0, login(0));
        loginJson(true, false, "adult", "{}");
        // 10 is the code the game gets when the check fails the login.
        assertEquals(10, login(0));

        // guard turned on by the game with no login token fails
        call("setPropStr", "[\"UNISDK_LOGIN_JSON\",\"\"]");
        // The prop turns the check on even though the config did not, so the missing login token
        // fails the login.
        call("setPropInt", "[\"CHILD_PROTECTION_ENABLE\",1]");
        assertEquals(10, login(0));
    }

    @Test
    public void minorVerifiedInThePagePasses() throws Exception {
        loginJson(true, true, "kid", "{\"age_range_v2\":3}");
        GamePageConsole.PageShadow.events.clear();
        SdkMgr.getInst().loginDone(0);
        ActivityController<NGWebViewActivity> page = page();
        String url = page.getIntent().getStringExtra("URLString");
        // The page is the server's verify path for this user.
        assertTrue(url, url.startsWith(server.host() + "/parents_auth/verify?"));
        assertTrue(url.contains("username=kid"));

        // the page's script: the guardian agrees, the page tells the app and closes
        HttpURLConnection agree = (HttpURLConnection) new URL(url).openConnection();
        agree.setRequestMethod("POST");
        assertEquals(1, new JSONObject(new String(agree.getInputStream().readAllBytes(), "UTF-8")).getInt("status"));
        tell(page, "{\"methodId\":\"ChildProtectionVerify\",\"status\":1}");
        // The verify result alone does not answer the login. The answer comes only when the page
        // closes.
        assertNull(event("onLoginDone"));
        tell(page, "{\"methodId\":\"closeWebView\"}");
        assertEquals(0, new JSONObject(event("onLoginDone")).getInt("code"));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        idle();
        // Destroying the page must not answer the login a second time.
        assertEquals(1, GamePageConsole.PageShadow.events.stream().filter(e -> e[0].equals("onLoginDone")).count());

        // agreed now: the server lets the next login through with no page
        assertEquals(0, login(0));
        // Once a guardian has agreed, no page is opened.
        assertNull(shadowOf(client).getNextStartedActivity());
    }

    @Test
    public void refusedClosedOrFailedCheckFailsTheLogin() throws Exception {
        loginJson(true, true, "kid", "{\"age_range_v2\":3}");
        // UIN is set so the test can see a refused check clear it.
        call("setPropStr", "[\"UIN\",\"u1\"]");
        SdkMgr.getInst().loginDone(0);
        ActivityController<NGWebViewActivity> page = page();
        tell(page, "{\"methodId\":\"ChildProtectionVerify\",\"status\":0}");
        tell(page, "{\"methodId\":\"closeWebView\"}");
        assertEquals(10, awaitEvent("onLoginDone").getInt("code"));
        // A refused check also clears UIN.
        assertEquals("", call("getPropStr", "[\"UIN\",\"\"]"));

        // closed with the back key before any result
        GamePageConsole.PageShadow.events.clear();
        SdkMgr.getInst().loginDone(0);
        page = page();
        page.get().onBackPressed();
        page.pause().stop().destroy();
        // Back before any result answers 1, not the failure code 10.
        assertEquals(1, awaitEvent("onLoginDone").getInt("code"));

        loginJson(true, true, "stranger", "{}");
        // A user the server does not know fails the login.
        assertEquals(10, login(0));
        // With the server down, the check fails the login too.
        server.stop();
        loginJson(true, true, "kid", "{\"age_range_v2\":3}");
        assertEquals(10, login(0));

        // a loginPlugin call without loginDoneCode is still answered
        ntExtendFunc("{\"methodId\":\"loginPlugin\"}");
        assertEquals(10, new JSONObject(event("onLoginDone")).getInt("code"));
    }

    @Test
    public void libraryCheckAnswersFromTheServer() throws Exception {
        assertEquals("1.0.0", ChildProtection.getVersion());
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(2);
        CheckCallback callback = new CheckCallback() {
            @Override
            public void onSuccess(int status, String redirectUrl) {
                answers.add(status + " " + redirectUrl);
            }

            @Override
            public void onError(int code, String msg) {
                answers.add(code + " " + msg);
            }
        };
        new ChildProtection().check("g102", "kid", "e30=", callback);
        // For a known account with no agreement yet, the status is 0 and the redirect is the
        // verify page.
        assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("0 " + server.host() + "/parents_auth/verify?"));
        new ChildProtection().check("g999", "kid", "e30=", callback);
        // An unknown game id reaches onError with the server's code and message.
        assertEquals("404 no such account", answers.poll(10, TimeUnit.SECONDS));
    }
}
