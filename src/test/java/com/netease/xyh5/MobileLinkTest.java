/*
 * Runs the bind-mobile plugin end to end, started from the game bridge (ntExtendFunc with methodId
 * bindMobile), the login chain or the user-centre entry. Each test opens the MobileLinkActivity
 * the plugin started, walks its pages by tapping and typing, then checks the answer event and the
 * server's account record. One server serves the whole class and login() resets its fields before
 * each test, while a new uid per test gives each a fresh account. Pages, toasts and server replies
 * arrive asynchronously, so the helpers poll in 20 ms steps, 500 at most (about 10 s), idling the
 * main looper between. Many screens ignore a tap within a second of the last, so click() advances
 * the looper clock first.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.BindMobileServerStandIn;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.MobileLinkActivity;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mobile.link.relatelogin.StubRelatedLoginHandler;
import com.netease.mobile.link.widget.ApkInfo;
import com.netease.ntunisdk.SdkMobileLink;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The bind-mobile plugin as the game drives it, against the bind-mobile server stand-in. */
public class MobileLinkTest extends ClientTestBase {
    /**
     * Started once in startServer and stopped in stopServer, so any per-test setting on it must be
     * reset in login().
     */
    private static BindMobileServerStandIn server;
    /**
     * Static so the count survives JUnit's new instance per test; it makes each uid unique:
     * user1@game, user2@game and so on.
     */
    private static int users;
    private String uid;
    /**
     * The server's record of the logged-in account; tests change bound, history and similar fields
     * on it to steer which page the plugin shows.
     */
    private BindMobileServerStandIn.Account account;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BindMobileServerStandIn();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A logged-in role of a new account, bound to 13812341234. */
    @Before
    public void login() {
        // Set again before every test because some tests overwrite BASE_URL, such as the init test
        // and the unreachable-host case.
        AppConfig.BASE_URL = server.baseUrl();
        server.useYdSdk = 0;
        server.roleUpgrade = 0;
        server.configRefusal = null;
        server.smsCodes.clear();
        uid = "user" + (++users) + "@game";
        account = server.addAccount(uid, "{\"sid\":\"" + uid + "\"}");
        account.bound = "13812341234";
        // JSONObject.quote escapes the ticket as a JSON string, so quotes inside it keep the login
        // JSON valid.
        String loginJson = "{\"username\":\"" + uid + "\",\"chl_sdk_json\":" + JSONObject.quote(account.ticket) + "}";
        // The client takes the token Base64-encoded without line breaks, as the single element of
        // a JSON array.
        call("setLoginToken", new org.json.JSONArray().put(Base64.encodeToString(loginJson.getBytes(), Base64.NO_WRAP)).toString());
        call("uploadUserInfo", "[{\"UID\":\"7\",\"NAME\":\"hero\",\"HOSTID\":\"3\"}]");
    }

    /**
     * extra is pasted inside the object, so it must start with a comma: ,"scene":1 gives
     * {"methodId":"bindMobile","channel":"netease_bind_mobile","scene":1}.
     */
    private void bindMobile(String extra) {
        call("ntExtendFunc", new org.json.JSONArray().put("{\"methodId\":\"bindMobile\",\"channel\":\"netease_bind_mobile\"" + extra + "}").toString());
    }

    /** Opens the activity the plugin started and waits until its first page shows the view. */
    private MobileLinkActivity open(int viewId) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started flow can
        // be opened only once.
        Intent next = shadowOf(client).getNextStartedActivity();
        assertEquals(MobileLinkActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric builds and resumes the activity from that intent itself, since nothing in
        // the test starts it for real.
        MobileLinkActivity activity = Robolectric.buildActivity(MobileLinkActivity.class, next).setup().get();
        // Also stops once the activity finishes, so callers can check a flow that closes without
        // ever showing the view.
        for (int i = 0; i < 500 && activity.findViewById(viewId) == null && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        return activity;
    }

    /** The screens take a tap a second after the last one (and after start). */
    private static void click(View view) {
        // Running the paused main looper one second ahead both runs pending work and moves the
        // clock past the screens' tap guard.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    private static String text(MobileLinkActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of that id on the page shown (pages behind it keep theirs) or a popup over it, waiting up to 10 s for it. */
    private static View shown(MobileLinkActivity activity, int id) throws Exception {
        View view = null;
        // Up to 500 rounds of 20 ms, about 10 s.
        for (int i = 0; i < 500 && view == null; i++) {
            List<View> windows = GamePageConsole.windows(activity);
            // Windows are searched from the topmost down, so a popup or dialog over the page is
            // found before the page under it.
            for (int w = windows.size() - 1; w >= 0 && view == null; w--) {
                view = GamePageConsole.shown(windows.get(w), id);
            }
            // Both waits are zero once the view is found, and the loop then ends on its view
            // check.
            Thread.sleep(view == null ? 20 : 0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(view == null ? 20 : 0));
        }
        // The view's resource entry name is the failure message, so a timeout names the view that
        // never showed.
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    /** Waits up to 10 s for the page of that analytics name to show. */
    private static void page(MobileLinkActivity activity, String name) throws Exception {
        // getTrackName gives the analytics name of the page now on top; the loop waits up to 500 ×
        // 20 ms for it to match.
        for (int i = 0; i < 500 && !name.equals(activity.getTrackName(activity)); i++) {
            Thread.sleep(20);
            idle();
        }
        // When the page never appears, the text of any toast showing becomes the assertion
        // message, or an empty string if none is showing.
        View toast = GamePageConsole.shown(activity.getWindow().getDecorView(), R.id.mobile_link__toast_text);
        assertEquals(toast == null ? "" : ((TextView) toast).getText().toString(), name, activity.getTrackName(activity));
    }

    private static String shownText(MobileLinkActivity activity, int id) throws Exception {
        return ((TextView) shown(activity, id)).getText().toString();
    }

    /** The text of that view once it ends so (a server's answer may still be on its way), waiting up to 10 s. */
    private static String shownText(MobileLinkActivity activity, int id, String ending) throws Exception {
        // shown() looks the view up again each round, since a page change may replace it with a
        // new view of the same id.
        for (int i = 0; i < 500 && !shownText(activity, id).endsWith(ending); i++) {
            Thread.sleep(20);
            idle();
        }
        return shownText(activity, id);
    }

    private static void tap(MobileLinkActivity activity, int id) throws Exception {
        click(shown(activity, id));
    }

    private static void type(MobileLinkActivity activity, int id, String text) throws Exception {
        ((TextView) shown(activity, id)).setText(text);
    }

    /** The success page's confirm ends the flow with code 0. */
    private void confirmSuccess(MobileLinkActivity activity) throws Exception {
        tap(activity, R.id.btn_mobile_link__confirm);
        // Reads the answer the plugin sent back to the game for this flow.
        assertEquals(0, answer().getInt("code"));
        // Clearing the recorded events keeps this answer from being read again by a later flow's
        // answer().
        GamePageConsole.PageShadow.events.clear();
    }

    /** Types the code the server last sent to the number and taps the button. */
    private static void enterSms(MobileLinkActivity activity, String number, int button) throws Exception {
        // The server records each code it sends under the number; international numbers are keyed
        // with their zone, such as 852-61234561. Waiting for the key covers the gap between the
        // tap and the server's reply.
        for (int i = 0; i < 500 && !server.smsCodes.containsKey(number); i++) {
            Thread.sleep(20);
            idle();
        }
        type(activity, R.id.mobile_link__sms, server.smsCodes.get(number));
        tap(activity, button);
    }

    private JSONObject answer() throws Exception {
        // awaitEvent waits for the event rather than reading only what has already arrived, since
        // the answer comes after the page closes.
        JSONObject answer = awaitEvent("onSdkExtendFuncCall");
        assertEquals("bindMobile", answer.getString("methodId"));
        return answer;
    }

    @Test
    public void initSetsHostsOnePassSkinAndFeatureAndNeedsAGameId() {
        assertEquals(1, SdkMgr.getInst().getPropInt("FEATURE_HAS_BIND_MOBILE", 0));
        // init copies this host into AppConfig.BASE_URL, which the assertions below check.
        SdkMgr.getInst().setPropStr("CHANNEL_BIND_MOBILE_HOST", "https://" + server.host());
        SdkMgr.getInst().setPropStr("SKIN_TYPE", "default");
        SdkMobileLink plugin = new SdkMobileLink(client);
        plugin.setPropStr("ONE_PASSID", "op1");
        AtomicInteger code = new AtomicInteger(-1);
        // The init callback reports 0 here; the same call with an empty game id further down
        // reports 1.
        plugin.init(code::set);
        assertEquals(0, code.get());
        assertEquals("https://" + server.host(), AppConfig.BASE_URL);
        assertEquals("op1", RelatedLoginState.getInstance().accountType);
        assertEquals("default", AppConfig.DEFAULT_CHANNEL);
        assertEquals("g102", RelatedLoginState.getInstance().subAppKey);

        // With the game id emptied, init fails with code 1 instead of 0.
        SdkMgr.getInst().setPropStr("JF_GAMEID", "");
        new SdkMobileLink(client).init(code::set);
        assertEquals(1, code.get());
    }

    @Test
    public void verifyByTicketBySmsCodeOfTheCurrentOrHistoryPhone() throws Exception {
        // Scene 1, first round: the account has a bound phone that the ticket vouches for, so one
        // confirm reaches success.
        bindMobile(",\"scene\":1");
        MobileLinkActivity activity = open(R.id.tv_mobile_link__history_phone);
        tap(activity, R.id.btn_mobile_link__confirm);
        page(activity, "bm_success");
        // Masked form keeps the first 3 and last 4 of the 11 digits: 13812341234 shows as
        // 138****1234.
        assertEquals("138****1234", shownText(activity, R.id.tv_mobile_link__current_phone));
        confirmSuccess(activity);

        // No bound phone: the ticket links the history one.
        account.bound = null;
        // Scene 1 reaches the success page only after the server has bound the history phone.
        account.history = "13912345678";
        bindMobile(",\"scene\":1");
        activity = open(R.id.tv_mobile_link__history_phone);
        tap(activity, R.id.btn_mobile_link__confirm);
        page(activity, "bm_success");
        assertEquals("13912345678", account.bound);
        confirmSuccess(activity);

        // The ticket can not vouch for the phone: a code goes to it; a wrong one is refused.
        account.bound = "13812341234";
        // With ticketVerifies off, the confirm sends an SMS code to the bound phone instead of
        // finishing.
        account.ticketVerifies = false;
        bindMobile(",\"scene\":1");
        activity = open(R.id.tv_mobile_link__history_phone);
        tap(activity, R.id.btn_mobile_link__confirm);
        assertTrue(shownText(activity, R.id.tv_mobile_link__current_phone).contains("138****1234"));
        // Once a code is sent, the get-code button counts down, and its label then ends in s.
        assertTrue(shownText(activity, R.id.mobile_link__get_sms, "s").endsWith("s"));
        // A code that is not the one sent brings a wrong-code toast, which the next assertion
        // waits for.
        type(activity, R.id.mobile_link__sms, "000000");
        tap(activity, R.id.btn_mobile_link__confirm);
        assertEquals("验证码错误", shownText(activity, R.id.mobile_link__toast_text, "验证码错误"));
        // Moving the clock 60 s ahead ends the countdown, so the button shows its resend label and
        // takes a tap again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        assertEquals("重新发送", shownText(activity, R.id.mobile_link__get_sms));
        // Old codes are cleared so enterSms waits for the code this resend produces instead of
        // typing the one already refused.
        server.smsCodes.clear();
        tap(activity, R.id.mobile_link__get_sms);
        enterSms(activity, "13812341234", R.id.btn_mobile_link__confirm);
        page(activity, "bm_success");
        confirmSuccess(activity);

        // No bound phone: once its code is entered the history one is linked.
        account.bound = null;
        bindMobile(",\"scene\":1");
        activity = open(R.id.tv_mobile_link__history_phone);
        // With nothing bound, the first page offers the history phone, shown masked.
        assertTrue(text(activity, R.id.tv_mobile_link__history_phone).contains("139****5678"));
        tap(activity, R.id.btn_mobile_link__confirm);
        enterSms(activity, "13912345678", R.id.btn_mobile_link__confirm);
        page(activity, "bm_success");
        assertEquals("139****5678", shownText(activity, R.id.tv_mobile_link__current_phone));
        assertEquals("13912345678", account.bound);
        confirmSuccess(activity);

        // The device's line is the history phone: the carrier one-pass is offered for it.
        account.bound = null;
        // With the device line equal to the history phone and one-pass enabled on the server, the
        // verify page offers one-pass instead of an SMS code.
        deviceLine("13912345678");
        bindMobile(",\"scene\":1");
        activity = open(R.id.tv_mobile_link__history_phone);
        tap(activity, R.id.btn_mobile_link__confirm);
        page(activity, "bm_verify_onepass");
    }

    /** The device's SIM (China Mobile, on mobile data) has this line, whose one-pass the carrier vouches for. */
    private void deviceLine(String line) {
        // Sets the device's line on the shadow TelephonyManager and lists it in server.lines;
        // useYdSdk = 1 turns one-pass on in the server's answers. login() puts useYdSdk back to 0.
        TelephonyManager tm = (TelephonyManager) client.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(line);
        shadowOf(tm).setSimOperator("46000");
        server.lines.add(line);
        server.useYdSdk = 1;
    }

    @Test
    public void updateByTypingTheCurrentPhoneThenOnePassAndTheGamesOfTheOldPhoneMove() throws Exception {
        // Scene 2 updates the bound phone. Here the device line differs from the bound phone, so
        // the new number comes from the device by one-pass.
        deviceLine("13900001111");
        bindMobile(",\"scene\":2");
        MobileLinkActivity activity = open(R.id.ll_mobile_link__phone_box);
        // Typing a number other than the bound one is refused with a toast; the flow goes on only
        // with the bound number.
        type(activity, R.id.mobile_link__phone, "13812340000");
        tap(activity, R.id.btn_mobile_link__confirm);
        assertEquals("手机号不正确", shownText(activity, R.id.mobile_link__toast_text, "手机号不正确"));
        type(activity, R.id.mobile_link__phone, "13812341234");
        tap(activity, R.id.btn_mobile_link__confirm);
        page(activity, "bm_onepass");
        // The one-pass page offers the device line, masked, as the new phone.
        assertTrue(shownText(activity, R.id.tv_mobile_link__current_phone).contains("139****1111"));
        tap(activity, R.id.btn_mobile_link__confirm);
        // Confirming before ticking the agreement box brings a toast and does not proceed.
        assertEquals("请先阅读并同意协议", shownText(activity, R.id.mobile_link__toast_text, "请先阅读并同意协议"));
        TextView protocol = (TextView) shown(activity, R.id.mobile_link__protocol);
        // The span click below goes through no click(), so the clock is moved past the tap guard
        // by hand.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((android.text.Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
        assertEquals(server.ydUrl, shadowOf((WebView) shown(activity, R.id.mobile_link__web)).getLastLoadedUrl());
        // The web view's home action returns to the one-pass page, where the box is then ticked.
        tap(activity, R.id.mobile_link__action_home);
        tap(activity, R.id.mobile_link__checkbox);
        tap(activity, R.id.btn_mobile_link__confirm);
        page(activity, "bm_unify");
        // The server now binds the device line, and the unify page lists the old phone whose games
        // are moved on confirm.
        assertEquals("13900001111", account.bound);
        assertTrue(shownText(activity, R.id.tv_mobile_link__history_phone).contains("138****1234"));
        tap(activity, R.id.btn_mobile_link__confirm);
        page(activity, "bm_success");
        assertEquals("已将关联游戏更新到当前手机", shownText(activity, R.id.mobile_link__toast_text, "已将关联游戏更新到当前手机"));
        tap(activity, R.id.btn_mobile_link__confirm);
        assertEquals(0, answer().getInt("code"));
    }

    /** Links a phone of another zone by SMS; the old phone's games move once it is typed (1) or its code entered (2). */
    @Test
    public void updateLinksAnotherPhoneBySmsAndTheOldPhoneIsVerifiedByNumberOrCode() throws Exception {
        // Round 1 verifies the old phone by typing it, round 2 by an SMS code. The account carries
        // over between rounds, so round 2's old phone is the one round 1 linked.
        for (int verifyType = 1; verifyType <= 2; verifyType++) {
            // Round 1 gives 13812341234; round 2 gives 852-61234561, bound at the end of round 1.
            String old = account.bound;
            account.unifyVerifyType = verifyType;
            bindMobile(",\"scene\":2");
            MobileLinkActivity activity = open(R.id.ll_mobile_link__phone_box);
            // The field takes the number without its zone, so everything up to the dash is
            // stripped: 852-61234561 becomes 61234561, and 13812341234 stays as it is.
            type(activity, R.id.mobile_link__phone, old.replaceFirst(".*-", ""));
            // Confirming the current phone leads here to the other-phone page, not to one-pass,
            // since this test sets up no device line.
            tap(activity, R.id.btn_mobile_link__confirm);
            page(activity, "bm_other_mobile");
            tap(activity, R.id.mobile_link__mobile_international_area_zone);
            // The second row of the zone list is chosen, which the next line checks is +852.
            click(((ViewGroup) shown(activity, R.id.mobile_link__mobile_zone_list)).getChildAt(1));
            assertEquals("+852", shownText(activity, R.id.mobile_link__mobile_area_zone));
            // A different number each round: 61234561, then 61234562.
            String number = "6123456" + verifyType;
            type(activity, R.id.mobile_link__phone, number);
            tap(activity, R.id.mobile_link__get_sms);
            enterSms(activity, "852-" + number, R.id.btn_mobile_link__link_phone);
            page(activity, "bm_unify_verify");
            if (verifyType == 1) {
                type(activity, R.id.mobile_link__phone, "13800000000");
                tap(activity, R.id.btn_mobile_link__confirm);
                assertEquals("手机号不正确", shownText(activity, R.id.mobile_link__toast_text, "手机号不正确"));
                type(activity, R.id.mobile_link__phone, old);
                tap(activity, R.id.btn_mobile_link__confirm);
            } else {
                // Round 1 left a code stored under 852-61234561, so it is removed to make enterSms
                // wait for the one this tap sends.
                server.smsCodes.remove(old);
                tap(activity, R.id.mobile_link__get_sms);
                enterSms(activity, old, R.id.btn_mobile_link__confirm);
            }
            page(activity, "bm_success");
            // The server keys international numbers as zone-dash-number, which is also how it
            // stores the bound phone.
            assertEquals("852-" + number, account.bound);
            confirmSuccess(activity);
        }
    }

    @Test
    public void statusSceneShowsTheBoundPhoneAndConfirmSucceeds() throws Exception {
        bindMobile(",\"scene\":3");
        MobileLinkActivity activity = open(R.id.tv_mobile_link__current_phone);
        assertEquals("138****1234", text(activity, R.id.tv_mobile_link__current_phone));
        click(activity.findViewById(R.id.btn_mobile_link__confirm));
        JSONObject answer = answer();
        assertEquals(0, answer.getInt("code"));
        // The status scene's confirm answers bindStatus 1 for an account with a bound phone.
        assertEquals(1, answer.getInt("bindStatus"));
    }

    /** The account system's user centre opens the status page; its related-login switch is the account system's. */
    @Test
    public void userCentreStatusPageSwitchesRelatedLoginAndOffersAnUpdate() throws Exception {
        // An account-system user, separate from the game login, whose ticket the user-centre entry
        // passes to the server.
        BindMobileServerStandIn.Account user = server.addAccount("n1@accounts.example", "mpay-ticket");
        user.bound = "13812341234";
        user.needReverify = true;
        AtomicInteger code = new AtomicInteger(-1);
        // Page results reach the lambda, which records the code; it stays -1 until the flow ends.
        MobileLink.getInst().showMobileLinkInUserCenter("n1", "mpay-ticket", true, (c, state) -> code.set(c), () -> true);
        MobileLinkActivity activity = open(R.id.tb_mobile_link__related_login_switch);
        page(activity, "user_center_bm");
        assertEquals("138****1234", text(activity, R.id.tv_mobile_link__current_phone));
        // needReverify sends the confirm to the update-verify page; back returns to the status
        // page.
        tap(activity, R.id.btn_mobile_link__confirm);
        page(activity, "bm_update_verify");
        tap(activity, R.id.iv_mobile_link__back);
        page(activity, "user_center_bm");
        // The first switch tap only shows an update-success toast and does not end the flow.
        tap(activity, R.id.tb_mobile_link__related_login_switch);
        assertEquals("更新成功", shownText(activity, R.id.mobile_link__toast_text, "更新成功"));
        assertEquals(-1, code.get());
        tap(activity, R.id.tb_mobile_link__related_login_switch);
        // The second tap ends the flow; this polls up to 100 idles for the callback code, which
        // must be 0, and the activity must be finishing.
        for (int i = 0; i < 100 && code.get() < 0; i++) {
            idle();
        }
        assertEquals(0, code.get());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forceUpdateNeedsTheServersTicketAndAnUnboundUserLinksByOtherPhone() throws Exception {
        // Scene 4 without the server's force-update ticket answers 999.
        bindMobile(",\"scene\":4");
        assertEquals(999, answer().getInt("code"));
        GamePageConsole.PageShadow.events.clear();

        account.forceUpdateTicket = "ft1";
        // A ticket that does not match the account's opens the activity, which finishes at once
        // and answers 2.
        bindMobile(",\"scene\":4,\"forceUpdateTicket\":\"wrong\"");
        MobileLinkActivity activity = open(R.id.btn_mobile_link__confirm);
        assertTrue(activity.isFinishing());
        assertEquals(2, answer().getInt("code"));
        GamePageConsole.PageShadow.events.clear();

        account.bound = null;
        // With the right ticket and no bound phone, the link-by-other-phone page with its SMS box
        // shows, and no answer is sent while it is open.
        bindMobile(",\"scene\":4,\"forceUpdateTicket\":\"ft1\"");
        activity = open(R.id.btn_mobile_link__link_phone);
        assertNotNull(activity.findViewById(R.id.ll_mobile_link__sms_box));
        assertNull(event("onSdkExtendFuncCall"));
    }

    @Test
    public void missingLoginOrServerFailuresAnswerTheirCodes() throws Exception {
        // With the login JSON emptied, the flow answers 2 without starting an activity; login()
        // then restores a logged-in account.
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", "");
        bindMobile(",\"scene\":1");
        assertEquals(2, answer().getInt("code"));
        assertNull(shadowOf(client).getNextStartedActivity());
        login();
        GamePageConsole.PageShadow.events.clear();

        // A refusal message from the server's config is shown on a message page, and its confirm
        // answers 999.
        server.configRefusal = "暂停服务";
        bindMobile(",\"scene\":1");
        MobileLinkActivity activity = open(R.id.tv_mobile_link__msg);
        assertEquals("暂停服务", text(activity, R.id.tv_mobile_link__msg));
        click(activity.findViewById(R.id.btn_mobile_link__confirm));
        assertEquals(999, answer().getInt("code"));
        GamePageConsole.PageShadow.events.clear();

        // Port 1 on the local host refuses the connection, so the config request fails and the
        // flow answers 3.
        AppConfig.BASE_URL = "https://127.0.0.1:1";
        bindMobile(",\"scene\":1");
        open(R.id.btn_mobile_link__confirm);
        assertEquals(3, answer().getInt("code"));
    }

    /** A skin package the game names: a zip holding the inner package, unsigned (no skin certificate passes). */
    @Test
    public void setSkinRefusesAPackageThatFailsTheCheckAndTheScreensKeepTheirOwnLook() throws Exception {
        File skin = new File(client.getCacheDir(), "skin.zip");
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        // The inner package holds only a manifest entry, so it carries no signature.
        try (ZipOutputStream pkg = new ZipOutputStream(inner)) {
            pkg.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            pkg.write("<manifest package=\"skin.red\" android:versionName=\"1.9.0\"/>".getBytes());
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(skin))) {
            zip.putNextEntry(new ZipEntry("mobile_link.pkg"));
            zip.write(inner.toByteArray());
        }
        // setSkin is sent through the same bridge as bindMobile, with the package path as a field.
        call("ntExtendFunc", new org.json.JSONArray().put(new JSONObject().put("methodId", "setSkin")
                .put("channel", "netease_bind_mobile").put("path", skin.getPath()).toString()).toString());
        // Polls up to 100 × 50 ms for DEFAULT_CHANNEL to read default before the refusal is
        // asserted.
        for (int i = 0; i < 100 && !"default".equals(AppConfig.DEFAULT_CHANNEL); i++) {
            Thread.sleep(50);
        }
        assertEquals("default", AppConfig.DEFAULT_CHANNEL);

        // Cut off in the middle: unreadable, so the app's own resources serve as the skin.
        byte[] whole = Files.readAllBytes(skin.toPath());
        // Keeping the first half of the zip's bytes leaves a truncated, unreadable archive.
        Files.write(skin.toPath(), Arrays.copyOf(whole, whole.length / 2));
        MobileLink.updateSkin(client, skin.getPath());
        // A fixed half-second wait, as no event is polled for the skin update.
        Thread.sleep(500);
        bindMobile(",\"scene\":3");
        MobileLinkActivity activity = open(R.id.tv_mobile_link__current_phone);
        assertEquals("138****1234", text(activity, R.id.tv_mobile_link__current_phone));
    }

    /** A skin package signed by the skin certificate passes the check, its manifest being larger than one read. */
    @Test
    public void skinSignatureIsReadOffTheWholeManifest() throws Exception {
        File dir = Files.createTempDirectory("skin").toFile();
        File pkg = new File(dir, "mobile_link.pkg");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // 4096 zero bytes make the manifest larger than one read.
            zip.write(new byte[4096]);
        }
        // keytool and jarsigner are run from the JDK that runs the test.
        String bin = System.getProperty("java.home") + "/bin/", keys = new File(dir, "keys").getPath();
        // A one-day RSA key in a fresh keystore, under the alias skin.
        assertEquals(0, new ProcessBuilder(bin + "keytool", "-genkeypair", "-keystore", keys, "-storepass", "skin00", "-alias", "skin",
                "-keyalg", "RSA", "-dname", "CN=skin", "-validity", "1").inheritIO().start().waitFor());
        assertEquals(0, new ProcessBuilder(bin + "jarsigner", "-keystore", keys, "-storepass", "skin00", pkg.getPath(), "skin").inheritIO().start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "skin00".toCharArray());
        }
        // The expected value passed to the check is the hex MD5 of the hex text of the
        // certificate's DER encoding.
        String certificate = ViewUtils.toHex(store.getCertificate("skin").getEncoded());
        assertTrue(ApkInfo.verifySignature(pkg, ViewUtils.toHex(ViewUtils.md5(certificate.getBytes()))));
    }

    @Test
    public void loginChainOpensTheGuideForANeteaseLoginAndSkipLetsTheLoginThrough() throws Exception {
        // Without the login channel set below, login done passes straight to the game and no guide
        // opens.
        SdkMgr.getInst().loginDone(0);
        idle();
        assertEquals(0, awaitEvent("onLoginDone").getInt("code"));
        assertNull(shadowOf(client).getNextStartedActivity());
        GamePageConsole.PageShadow.events.clear();

        // With this login channel, login done opens the guide and holds onLoginDone until the
        // guide ends.
        SdkMgr.getInst().setPropStr("LOGIN_CHANNEL", "netease");
        SdkMgr.getInst().loginDone(0);
        idle();
        MobileLinkActivity activity = open(R.id.btn_mobile_link__link_phone);
        assertTrue(text(activity, R.id.tv_mobile_link__hint).contains("111测试用"));
        // The guide has no close button; skip is the only way out, and it shows after a delay.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_mobile_link__close).getVisibility());
        View skip = activity.findViewById(R.id.tv_mobile_link__skip);
        // Waits up to 250 × 20 ms for skip to show.
        for (int i = 0; i < 250 && skip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        // The login is still held while the guide is open.
        assertNull(event("onLoginDone"));
        click(skip);
        assertEquals(0, awaitEvent("onLoginDone").getInt("code"));
    }

    /**
     * Clears earlier events, then runs login done with the login channel set, and waits until the
     * guide shows the named page.
     */
    private MobileLinkActivity netEaseLogin(String page) throws Exception {
        GamePageConsole.PageShadow.events.clear();
        SdkMgr.getInst().setPropStr("LOGIN_CHANNEL", "netease");
        SdkMgr.getInst().loginDone(0);
        idle();
        MobileLinkActivity activity = open(R.id.btn_mobile_link__confirm);
        page(activity, page);
        return activity;
    }

    /** Enters the game from the success page the guide ends on. */
    private void enterGame(MobileLinkActivity activity) throws Exception {
        page(activity, "bm_success");
        // A guide started from login ends on a success page whose button enters the game and
        // releases onLoginDone.
        assertEquals("进入游戏", shownText(activity, R.id.btn_mobile_link__confirm));
        tap(activity, R.id.btn_mobile_link__confirm);
        assertEquals(0, awaitEvent("onLoginDone").getInt("code"));
    }

    @Test
    public void loginGuidesLinkTheLocalNumberOrAnotherBySmsOrSwitchRelatedLoginOn() throws Exception {
        // With no bound phone and a device line, the guide offers the local number first.
        account.bound = null;
        deviceLine("13900001111");
        MobileLinkActivity activity = netEaseLogin("login_bm_local");
        assertEquals("139****1111", shownText(activity, R.id.tv_mobile_link__current_phone));
        tap(activity, R.id.btn_mobile_link__confirm);
        // The agreement box must be ticked before the local number is linked.
        assertEquals("请先阅读并同意协议", shownText(activity, R.id.mobile_link__toast_text, "请先阅读并同意协议"));
        tap(activity, R.id.ll_mobile_link__checkbox_area);
        tap(activity, R.id.btn_mobile_link__confirm);
        enterGame(activity);
        assertEquals("13900001111", account.bound);

        account.bound = null;
        activity = netEaseLogin("login_bm_local");
        // Others switches to linking a typed number by SMS.
        tap(activity, R.id.btn_mobile_link__others);
        page(activity, "login_bm_mobile");
        type(activity, R.id.mobile_link__phone, "13700002222");
        tap(activity, R.id.mobile_link__get_sms);
        enterSms(activity, "13700002222", R.id.btn_mobile_link__link_phone);
        enterGame(activity);
        assertEquals("13700002222", account.bound);

        // An account system that asks a user with a bound phone to switch related login on.
        RelatedLoginHandler accounts = new StubRelatedLoginHandler();
        AtomicInteger switchedOn = new AtomicInteger();
        MobileLink.getInst().setRelatedLoginHandler(new RelatedLoginHandler() {
            public UserConfig getUserConfig() {
                return accounts.getUserConfig();
            }

            public void updateRelatedLoginStatus(boolean on, String from, Activity activity, RelatedLoginCallback callback) {
                switchedOn.set(on ? 1 : 0);
                callback.onSuccess(null);
            }

            public void openMobileDisabledPage(String from, RelatedLoginCallback callback) {
            }

            public void checkGuideInLogin(RelatedLoginCallback callback) {
                try {
                    // Guide type 3 asks to switch related login on, with HTML in its text.
                    callback.onSuccess(CheckGuideResp.parse(new JSONObject().put("guide_type", 3).put("guide_switch_text", "开启<b>关联登录</b>")));
                } catch (org.json.JSONException e) {
                    callback.onFailure(0, e.toString());
                }
            }

            public void syncUserRelatedLoginInfo() {
            }
        });
        try {
            activity = netEaseLogin("login_bm_switch");
            assertEquals("137****2222", text(activity, R.id.tv_mobile_link__current_phone));
            CharSequence hint = ((TextView) activity.findViewById(R.id.tv_mobile_link__related_login_guide_hint)).getText();
            // The bold tags become styling, leaving 6 plain characters.
            assertEquals("开启关联登录", hint.toString());
            android.text.Spanned spans = (android.text.Spanned) hint;
            // The first colour span's start must leave the last 4 characters before index 6, so it
            // starts at 2.
            assertEquals("关联登录", hint.subSequence(spans.getSpanStart(spans.getSpans(0, 6, android.text.style.ForegroundColorSpan.class)[0]), 6).toString());
            tap(activity, R.id.btn_mobile_link__confirm);
            assertEquals(0, awaitEvent("onLoginDone").getInt("code"));
            assertEquals(1, switchedOn.get());
        } finally {
            // Restores the stub in finally so later tests keep the plain handler even when an
            // assertion fails.
            MobileLink.getInst().setRelatedLoginHandler(accounts);
        }
    }

    /** A role's upgrade: the phone is verified by the account system's face check, then the local number or another is linked after a confirm. */
    @Test
    public void roleUpgradeVerifiesByFaceThenLinksTheLocalNumberOrAnotherBySms() throws Exception {
        // With roleUpgrade set, scene 2 first shows a tips page for the role's phone, then the
        // local-number guide.
        server.roleUpgrade = 1;
        deviceLine("13900001111");
        // Round 1 links the device line, round 2 another number by SMS; the account carries over
        // between rounds.
        for (String number : new String[]{"13900001111", "13700002222"}) {
            bindMobile(",\"scene\":2");
            MobileLinkActivity activity = open(R.id.btn_mobile_link__need_verify_hint);
            page(activity, "role_update_tips");
            // substring(7) is the last 4 of the 11 digits: 13812341234 gives ****1234 in round 1,
            // 13900001111 gives ****1111 in round 2.
            assertTrue(text(activity, R.id.tv_mobile_link__current_phone).contains("****" + account.bound.substring(7)));
            tap(activity, R.id.btn_mobile_link__confirm);
            page(activity, "role_login_bm_local");
            assertEquals("139****1111", shownText(activity, R.id.tv_mobile_link__current_phone));
            if (number.equals("13900001111")) {
                tap(activity, R.id.ll_mobile_link__checkbox_area);
                tap(activity, R.id.btn_mobile_link__confirm);
            } else {
                tap(activity, R.id.btn_mobile_link__others);
                page(activity, "role_login_bm_mobile");
                type(activity, R.id.mobile_link__phone, number);
                tap(activity, R.id.mobile_link__get_sms);
                enterSms(activity, number, R.id.btn_mobile_link__link_phone);
            }
            // The confirm popup shows the local number masked but a typed number in full.
            assertTrue(shownText(activity, R.id.mobile_link__alert_message).contains(number.equals("13900001111") ? "139****1111" : number));
            tap(activity, R.id.mobile_link__confirm);
            page(activity, "bm_success");
            assertEquals(number, account.bound);
            confirmSuccess(activity);
        }
    }

    /** Cancel leads on to another way, the page's back returns, the back key and close cancel the flow. */
    @Test
    public void cancelAndBackOnThePages() throws Exception {
        bindMobile(",\"scene\":1");
        MobileLinkActivity activity = open(R.id.tv_mobile_link__history_phone);
        // Cancel on the first page leads to another way of verifying, and the page's back returns.
        tap(activity, R.id.btn_mobile_link__cancel);
        page(activity, "bm_update_verify");
        tap(activity, R.id.iv_mobile_link__back);
        page(activity, "bm_verify");
        tap(activity, R.id.btn_mobile_link__cancel);
        page(activity, "bm_update_verify");
        tap(activity, R.id.iv_mobile_link__back);
        page(activity, "bm_verify");
        // After two cancel and back round trips, two pages remain stacked, so each back removed
        // the page it left.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.fl_mobile_link__content)).getChildCount());
        // Close cancels the flow: code 1 and bindStatus 0.
        tap(activity, R.id.iv_mobile_link__close);
        JSONObject closed = answer();
        assertEquals(1, closed.getInt("code"));
        assertEquals(0, closed.getInt("bindStatus"));
        assertTrue(activity.isFinishing());
        GamePageConsole.PageShadow.events.clear();

        // Moving the bound phone into history makes scene 3 show the used page.
        account.history = account.bound;
        account.bound = null;
        bindMobile(",\"scene\":3");
        activity = open(R.id.tv_mobile_link__history_phone);
        page(activity, "bm_used");
        tap(activity, R.id.btn_mobile_link__cancel);
        page(activity, "bm_other_mobile");
        tap(activity, R.id.iv_mobile_link__back);
        page(activity, "bm_used");
        // The system back key cancels the flow, answering 1.
        activity.onBackPressed();
        assertEquals(1, answer().getInt("code"));
        GamePageConsole.PageShadow.events.clear();

        // Binding the phone again with needReverify shows the status page, whose cancel answers 0.
        account.bound = account.history;
        account.needReverify = true;
        bindMobile(",\"scene\":3");
        activity = open(R.id.btn_mobile_link__cancel);
        page(activity, "bm_status");
        tap(activity, R.id.btn_mobile_link__cancel);
        assertEquals(0, answer().getInt("code"));
    }

    /** In landscape a field is typed in the float editor above the keyboard; its confirm submits the page. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeFieldsAreTypedInTheFloatEditor() throws Exception {
        bindMobile(",\"scene\":2");
        MobileLinkActivity activity = open(R.id.ll_mobile_link__phone_box);
        // In landscape, tapping the field opens the float editor, and text typed there is copied
        // back into the phone field.
        tap(activity, R.id.mobile_link__phone);
        type(activity, R.id.mobile_link__input_editor, "13812341234");
        assertEquals("13812341234", text(activity, R.id.mobile_link__phone));
        // The editor's button submits the page as its confirm would; with no device line set, that
        // leads to the other-phone page.
        tap(activity, R.id.mobile_link__input_button);
        page(activity, "bm_other_mobile");
    }
}
