/*
 * Tests of the customer-service web page opened from the game: the game asks to open it, is sent a
 * genToken request, answers with a token, and the app then starts GMWebviewActivity with a URL
 * built from the page address, token, role id and refer. A local page server is started before
 * each test and set as GM_PAGE_URL. Page requests are fed to the WebView client's
 * shouldOverrideUrlLoading, and what the app runs in the page is read as the latest script event.
 * Messages to the game are found among recorded onSdkExtendFuncCall events, each matched only
 * once, and work on other threads is waited for by polling while running the main looper.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.unisdk.gmbridge5.GmPageServerStandIn;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridgelib.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The GM (customer-service) page: opened by the game through the gmbridge plugin, talking to the game. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GmBridgeTest extends ClientTestBase {
    /**
     * A fresh server is created for each test and stopped after it.
     */
    private GmPageServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new GmPageServerStandIn();
        // The page URL must be set before a page is opened, because openPage builds the page
        // address from it.
        call("setPropStr", "[\"GM_PAGE_URL\",\"" + server.pageUrl() + "\"]");
        // The settings outlive a test: each starts from the game's defaults, in the device's language.
        gm("{'channel':'gmbridge','methodId':'ntSetGMProp','language':'en'}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void gm(String json) {
        // Single quotes are turned into double quotes so JSON can be written inside Java strings;
        // a value here therefore cannot hold a single quote.
        call("ntExtendFunc", "[" + json.replace("'", "\"") + "]");
    }

    /** The game opens the page, is asked for a token, answers it; the page the app starts is shown. */
    private ActivityController<GMWebviewActivity> openPage(String refer, String token) throws Exception {
        // Order matters: a token is only accepted while an open request waits for one.
        call("openCustomerServiceView", "[\"" + refer + "\"]");
        assertTrue(gameGot("genToken"));
        call("setCustomerServiceToken", "[\"" + token + "\"]");
        Intent intent = shadowOf(client).getNextStartedActivity();
        // setup() runs create, start and resume on the activity built from the started intent.
        return Robolectric.buildActivity(GMWebviewActivity.class, intent).setup();
    }

    /** Whether the game was sent a call with that methodId; each is looked at once. */
    private static boolean gameGot(String methodId) {
        // A matched event is renamed "seen" so later calls skip it; asking twice for one methodId
        // needs two messages.
        for (String[] e : GamePageConsole.PageShadow.events) {
            if (e[0].equals("onSdkExtendFuncCall") && e[1].contains("\"methodId\":\"" + methodId + "\"")) {
                e[0] = "seen";
                return true;
            }
        }
        return false;
    }

    private static boolean request(Activity page, String url) {
        WebView web = page.findViewById(R.id.web);
        // The result says whether the app took over the URL; idle() then runs work the handler
        // posted.
        boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
        return taken;
    }

    /** The last script the app ran in a page other than the game's. */
    private static String script() {
        return event("?");
    }

    /** Waits up to 10 s for work on other threads. */
    private static void await(BooleanSupplier done) throws Exception {
        // 200 tries at 50 ms give the 10 s limit; idle() on each try runs main-thread callbacks
        // posted by the background work, and a timeout returns quietly so the caller's assertion
        // reports it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static String awaitScript(String part) throws Exception {
        // String.valueOf turns a missing script into "null" so contains works before any script
        // has run.
        await(() -> String.valueOf(script()).contains(part));
        return script();
    }

    @Test
    public void pageOpensWithTokenAndTalksToTheGame() throws Exception {
        // A role id set before opening is carried into the page URL as roleid.
        gm("{'channel':'gmbridge','methodId':'ntSetRoleId','roleId':'r7'}");
        ActivityController<GMWebviewActivity> page = openPage("menu", "t&1");
        Uri url = Uri.parse(page.getIntent().getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL));
        assertTrue(url.toString().startsWith(server.pageUrl() + "?"));
        // The ampersand in "t&1" comes back as one query value, so the token is encoded into the
        // URL.
        assertEquals("t&1", url.getQueryParameter("token"));
        assertEquals("r7", url.getQueryParameter("roleid"));
        assertEquals("menu", url.getQueryParameter("refer"));
        assertEquals(url.toString(), shadowOf((WebView) page.get().findViewById(R.id.web)).getLastLoadedUrl());

        // A relative csa/info request answers by calling the named callback with a JSON string of
        // device facts, starting with the model.
        assertTrue(request(page.get(), "csa/info?callback=info"));
        assertTrue(script().contains("info(\"{\\\"model\\\":"));
        // A value with quotes and backslashes reaches the page's function whole.
        String params = new JSONObject().put("a", "it's \"x\"\\n").toString();
        // The params string is passed to the page's function quoted as JSONObject.quote would, so
        // quotes and backslashes survive.
        call("ntExtendFunc", "[" + new JSONObject().put("channel", "gmbridge").put("methodId", "gmbridge_call_js").put("params", params) + "]");
        assertTrue(script().endsWith("gmsdk.gmbridge_call_js(" + JSONObject.quote(params) + ")"));
        // The page's //extend call goes to the game, with or without a query.
        assertTrue(request(page.get(), "gm://extend/shop?params={\"id\":3}"));
        // The path after extend becomes the methodId with a gm prefix, so "shop" reaches the game
        // as gmshop, carrying the params query.
        assertTrue(event("onSdkExtendFuncCall").contains("\"id\":3") && gameGot("gmshop"));
        assertTrue(request(page.get(), "gm://extend/faq"));
        assertTrue(gameGot("gmfaq"));
        // Answers the game hands back go to the function the page named.
        request(page.get(), "http://h/getUserTicket?callback=ticket");
        gm("{'channel':'gmbridge','methodId':'getUserTicketRes4gm','result':'T1'}");
        assertTrue(script().endsWith("ticket(\"T1\")"));
        // Answers through gmbridgeRes are matched to their request by the method name, here
        // getRole.
        request(page.get(), "http://h/callNeteaseMethod?method=getRole&callback=role");
        gm("{'channel':'gmbridge','methodId':'gmbridgeRes','method':'getRole','result':'R1'}");
        assertTrue(script().endsWith("role(\"R1\")"));
        // A market link is taken over and handed to another activity instead of loading in the
        // WebView.
        assertTrue(request(page.get(), "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(page.get()).getNextStartedActivity().getDataString());
        assertTrue(request(page.get(), "csa/play_video"));

        // Closing first tells the page through gmbridge_close, then finishes the activity after a
        // short delay, covered by the 100 ms idle below.
        page.get().findViewById(R.id.t_close).performClick();
        assertTrue(script().endsWith("gmbridge_close(\"\")"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // Once the page is destroyed, the game has been sent onWebClose.
        assertTrue(gameGot("onWebClose"));
    }

    @Test
    public void tokenOpensAPageOnlyWhenOneWaitsAndDestroyLeavesTheBridgeUsable() throws Exception {
        // A token with no open request waiting starts nothing.
        call("setCustomerServiceToken", "[\"early\"]");
        assertNull(shadowOf(client).getNextStartedActivity());
        call("openCustomerServiceView", "[\"menu\"]");
        // An empty token is ignored even while an open request waits.
        call("setCustomerServiceToken", "[\"\"]");
        assertNull(shadowOf(client).getNextStartedActivity());

        ActivityController<GMWebviewActivity> first = openPage("menu", "t1");
        call("closeCustomerServiceView", "[]");
        assertTrue(first.get().isFinishing());
        // Opened again before the first is gone: the game's calls still reach the new page.
        ActivityController<GMWebviewActivity> second = openPage("menu", "t2");
        // Destroying the old page after the new one opened leaves the new one as the current
        // instance.
        first.pause().stop().destroy();
        assertSame(second.get(), GMWebviewActivity.getInstance());
        gm("{'channel':'gmbridge','methodId':'gmbridge_call_js','params':'p'}");
        assertTrue(script().endsWith("gmsdk.gmbridge_call_js(\"p\")"));
    }

    @Test
    public void floatingButtonMarksMessagesAndOpensThePage() throws Exception {
        // The floating button is added as the last child of the content view.
        gm("{'channel':'gmbridge','methodId':'ntSetFloatBtnVisible','visible':true}");
        ViewGroup content = client.findViewById(android.R.id.content);
        View button = content.getChildAt(content.getChildCount() - 1);
        assertTrue(button instanceof TextView);
        // An incoming message marks the button as selected.
        gm("{'channel':'gmbridge','methodId':'ntReceiveMessage','message':'reply'}");
        assertTrue(button.isSelected());
        // A click clears the mark, asks the game for a token and shows a dialog until the token
        // arrives.
        button.performClick();
        idle();
        assertFalse(button.isSelected());
        assertTrue(gameGot("genToken"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        call("setCustomerServiceToken", "[\"t\"]");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("float_btn", Uri.parse(shadowOf(client).getNextStartedActivity()
                .getStringExtra(GMWebviewActivity.GM_WEBVIEW_URL)).getQueryParameter("refer"));
        gm("{'channel':'gmbridge','methodId':'ntSetFloatBtnVisible','visible':false}");
        // Hiding the button removes it from its parent.
        assertNull(button.getParent());
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call encodes the same 4x4 image, so the uploaded bytes can be compared with a fresh
        // copy.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void pickFromAlbum(Activity page, Uri chosen) {
        // The first item of the chooser dialog is the album; a null choice is answered as
        // RESULT_CANCELED with no data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, chosen == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                chosen == null ? null : new Intent().setData(chosen));
        idle();
    }

    @Test
    public void imagesAreUploadedAndGivenToTheFileInput() throws Exception {
        // The game's language is set to Chinese before the page opens.
        gm("{'channel':'gmbridge','methodId':'ntSetGMProp','language':'zh'}");
        Activity page = openPage("menu", "t").get();
        Uri image = Uri.parse("content://media/external/images/1");
        // The registered stream is read once per pick, so it is registered again before the later
        // pick.
        shadowOf(page.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png()));
        request(page, server.baseUrl() + "/csa/upload/image?callback=up");
        // The page's language is the game's, not the device's.
        assertEquals("从相册选择", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
        pickFromAlbum(page, image);
        // The page is told "uploading" first, then gets the server's answer with code 200 and the
        // stored name upload_1.jpg.
        assertTrue(script().endsWith("up(\"uploading\")"));
        String answer = awaitScript("code");
        assertTrue(answer.contains("\\\"code\\\":200") && answer.contains("upload_1.jpg"));
        assertTrue(Arrays.equals(png(), server.files.get("upload_1.jpg")));
        // A pick given up tells the page so.
        request(page, server.baseUrl() + "/csa/upload/image?callback=up");
        pickFromAlbum(page, null);
        assertTrue(awaitScript("cancel").endsWith("up(\"cancel\")"));

        // <input type=file>: the dialog closed with no choice answers nothing; a choice answers a shared copy.
        WebView web = page.findViewById(R.id.web);
        // The callback starts at Uri.EMPTY so a null afterwards proves the callback was handed
        // null.
        final Uri[][] given = {{Uri.EMPTY}};
        ValueCallback<Uri[]> input = value -> given[0] = value;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        idle();
        assertNull(given[0]);
        shadowOf(page.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png()));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, null);
        pickFromAlbum(page, image);
        // The chosen image reaches the file input as a copy served through the gmbridge file
        // provider's authority.
        assertEquals("com.netease.xyh5.gmbridge.fileprovider", given[0][0].getAuthority());
    }

    @Test
    public void longPressedImageIsSavedToTheAlbum() throws Exception {
        Activity page = openPage("menu", "t").get();
        server.files.put("a.png", png());
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The public DCIM folder is created so a save has somewhere to write.
        album.mkdirs();
        WebView web = page.findViewById(R.id.web);
        for (String name : new String[]{"a.png", "missing.png"}) {
            ShadowToast.reset();
            // The hit test reports an image at the server's URL, so a long press offers the save
            // dialog.
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.baseUrl() + "/files/" + name));
            assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
            ShadowDialog.getLatestDialog().findViewById(R.id.uni_gm_save_btn).performClick();
            // The download happens elsewhere, so the test waits for the toast that reports its
            // outcome.
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(page.getString(name.equals("a.png") ? R.string.uni_gm_save_image_success_tip
                    : R.string.uni_gm_save_image_fail_tip), ShadowToast.getTextOfLatestToast());
        }
        // Only the image the server has produces a file, named with the gmbridge_ prefix.
        assertEquals(1, album.listFiles((dir, n) -> n.startsWith("gmbridge_")).length);
    }

    private String micAnswer;

    /** A frame of the page from origin asks for these devices; the answer lands in micAnswer. */
    private void askMic(WebView web, String origin, String... resources) {
        // The answer is reset so each request's outcome is read on its own.
        micAnswer = null;
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return resources; }
            @Override public void grant(String[] granted) { micAnswer = Arrays.toString(granted); }
            @Override public void deny() { micAnswer = "deny"; }
        });
        idle();
    }

    @Test
    public void microphoneGoesToThePageOnlyAndOnlyWhenAllowed() throws Exception {
        GMWebviewActivity page = openPage("menu", "t").get();
        WebView web = page.findViewById(R.id.web);
        String audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A request from a foreign origin is denied even though the app holds the permission.
        askMic(web, "http://other.example/", audio);
        assertEquals("deny", micAnswer);
        // The page's own origin is granted audio only; the video request is dropped.
        askMic(web, server.baseUrl() + "/", audio, PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        assertEquals("[" + audio + "]", micAnswer);
        // The player's no, in Android's dialog or on the app's reason dialog, is the page's no.
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        askMic(web, server.baseUrl() + "/", audio);
        // A denied result for request code 328 is passed on to the page as a denial.
        page.onRequestPermissionsResult(328, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("deny", micAnswer);
        // With tips on, a reason dialog comes first and its negative button denies; the flag is
        // static, so finally restores it.
        GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
        try {
            askMic(web, server.baseUrl() + "/", audio);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals("deny", micAnswer);
        } finally {
            GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = 0;
        }
    }
}
