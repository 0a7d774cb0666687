/*
 * Tests the nearme_vivo main channel through page calls: launch props, login with real-name
 * status, cancel and both logout paths, the mapping of pay results to order statuses, extend
 * methods with their error codes, and the web cookie helpers. Static VivoUnionSDK setters run
 * before a request to steer its outcome. GamePageConsole.PageShadow.events holds pushed events as
 * name and data pairs in push order. Several tests clear it so that a later event lookup only sees
 * answers to the next request.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.webkit.CookieManager;

import com.netease.ntunisdk.external.protocol.ProtocolLauncher;
import com.vivo.unionsdk.cookie.CookieHelpers;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The vivo main channel: account, pay, role, extend calls and web cookies. */
public class VivoChannelTest extends ClientTestBase {

    /**
     * Sends one order whose sdkPids maps nearme_vivo to vp1 and returns the onOrderCheckDone data
     * as JSON; orderEtc is passed raw so callers can send empty or non-JSON text.
     */
    private JSONObject pay(String orderEtc) throws Exception {
        call("paymentRequest", new JSONArray().put(new JSONObject().put("productId", "p1").put("orderId", "o1")
                .put("orderEtc", orderEtc).put("sdkPids", new JSONObject().put("nearme_vivo", "vp1"))).toString());
        return new JSONObject(event("onOrderCheckDone"));
    }

    @Test
    public void initReadsTheLaunchAndTheApplicationHook() {
        assertEquals("com.netease.xyh5", call("getPropStr", "[\"VIRTUAL_ENGINE_PACKAGE_NAME\"]"));
        assertEquals("1", call("hasSDKFeature", "[\"FEATURE_EXIT_VIEW\"]"));
        // Before any launch from the game center, the prop reads 0.
        assertEquals("0", call("getPropInt", "[\"isFromGameCenter\",0]"));

        // The installer set here is what CHANNEL_INFO reports after the relaunch.
        client.getPackageManager().setInstallerPackageName(client.getPackageName(), "com.vivo.store");
        // The launcher gets a fromPackage extra and starts the next activity; Client is rebuilt
        // from that intent so its init reads this launch.
        ProtocolLauncher launcher = Robolectric.buildActivity(ProtocolLauncher.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).putExtra("fromPackage", "com.vivo.game")).setup().get();
        client = Robolectric.buildActivity(Client.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Lets posted work finish before the props are read.
        idle();
        assertEquals("1", call("getPropInt", "[\"isFromGameCenter\",0]"));
        assertEquals("com.vivo.store", call("getPropStr", "[\"CHANNEL_INFO\"]"));
    }

    @Test
    public void loginPushesTheRealNameStatusFirst() throws Exception {
        VivoUnionSDK.setRealName(true, 17);
        call("loginRequest", "[]");
        // The real-name status event is pushed just before onLoginDone, so it is second to last in
        // the list.
        List<String[]> events = GamePageConsole.PageShadow.events;
        assertEquals("onLoginDone", events.get(events.size() - 1)[0]);
        assertEquals(1, new JSONObject(events.get(events.size() - 2)[1]).getInt("status"));
        JSONObject login = new JSONObject(event("onLoginDone"));
        assertEquals(0, login.getInt("code"));
        assertEquals("nearme_vivo", login.getString("channel"));
        // The login's uid and session are kept as UIN and SESSION.
        assertEquals(login.getString("uid"), call("getPropStr", "[\"UIN\"]"));
        assertEquals(login.getString("session"), call("getPropStr", "[\"SESSION\"]"));
        assertEquals("1", call("getPropStr", "[\"REAL_NAME_VERIFIED\"]"));
        assertEquals(1, new JSONObject(call("getPropStr", "[\"JF_SAUTH_realname\"]")).getInt("realname_type"));

        call("setLoginToken", "[\"eyJ1c2VybmFtZSI6ImEifQ==\"]");
        // The token is stored unchanged.
        assertEquals("eyJ1c2VybmFtZSI6ImEifQ==", call("getPropStr", "[\"UNISDK_LOGIN_JSON\"]"));
    }

    @Test
    public void cancelAndBothLogouts() throws Exception {
        // A cancelled login answers code 1 with session not_login.
        VivoUnionSDK.cancelNextLogin();
        call("loginRequest", "[]");
        JSONObject cancel = new JSONObject(event("onLoginDone"));
        assertEquals(1, cancel.getInt("code"));
        assertEquals("not_login", cancel.getString("session"));

        call("loginRequest", "[]");
        // A logout from the SDK side after a login answers code 0 and clears UIN, so the empty
        // default comes back.
        VivoUnionSDK.logoutByUser(3);
        assertEquals(0, new JSONObject(event("onLogoutDone")).getInt("code"));
        assertEquals("", call("getPropStr", "[\"UIN\",\"\"]"));

        call("loginRequest", "[]");
        // Clearing makes the next lookup find the tryLogout answer, not the earlier logout.
        GamePageConsole.PageShadow.events.clear();
        call("tryLogout", "[]");
        assertEquals(0, new JSONObject(event("onLogoutDone")).getInt("code"));
        assertEquals("0", call("getPropInt", "[\"LOGIN_STAT\",0]"));
    }

    @Test
    public void payAnswersEachOutcomeAndTheExtras() throws Exception {
        call("uploadUserInfo", "[{\"UID\":\"7\",\"NAME\":\"hero\",\"GRADE\":\"12\",\"HOSTID\":\"3\",\"HOSTNAME\":\"s3\"}]");
        // The uppercase role keys map to roleId, roleLevel, roleName, serverId and serverName in
        // the reported role.
        assertEquals("role reported: roleId=7, roleLevel=12, roleName=hero, serverId=3, serverName=s3", awaitLog("VivoUnionSDK", "role reported"));

        String etc = "{\"appId\":\"a1\",\"cpOrderNumber\":\"c1\",\"orderAmount\":\"600\"}";
        // With no pay result set, the order answers status 3 with pay error, and the logged
        // request carries the sdkPids product vp1 with limitNum -1.
        JSONObject unpaid = pay(etc);
        assertEquals(3, unpaid.getInt("status"));
        assertEquals("pay error", unpaid.getString("errReason"));
        assertTrue(awaitLog("VivoUnionSDK", "pay ").endsWith("ext{limitNum=-1, productId=vp1}"));
        // The log prefix before the first brace is stripped so the rest parses as JSON; GRADE
        // shows up as level.
        JSONObject extras = new JSONObject(awaitLog("UniSDK SdkMgr", "pay extras").replaceFirst("^[^{]*", ""));
        assertEquals("12", extras.getString("level"));
        assertEquals("2", extras.getString("pay_version"));

        // A successful pay clears FACE_VERIFY, and the face-detect query then reports true.
        call("setPropStr", "[\"FACE_VERIFY\",\"1\"]");
        VivoUnionSDK.setNextPayResult(0);
        assertEquals(2, pay(etc).getInt("status"));
        assertEquals("", call("getPropStr", "[\"FACE_VERIFY\"]"));
        JSONObject face = ntExtendFunc("{\"methodId\":\"channelQueryFaceDetectResult\"}");
        assertTrue(face.getBoolean("result"));
        // Pay results map to statuses as traced here: 0 gives 2, -1 gives 11, -100 gives 1, and
        // none set gives 3.
        VivoUnionSDK.setNextPayResult(-1);
        assertEquals(11, pay(etc).getInt("status"));
        VivoUnionSDK.setNextPayResult(-100);
        assertEquals(1, pay(etc).getInt("status"));

        // An empty orderEtc fails with payInfo is empty.
        assertEquals("payInfo is empty", pay("").getString("errReason"));
        // Clearing lets the malformed order's answer be read alone; non-JSON orderEtc also ends in
        // status 3.
        GamePageConsole.PageShadow.events.clear();
        JSONObject bad = pay("not json");
        assertEquals(3, bad.getInt("status"));
        // A cart pay answers onOrderCheckDone too, even with an empty orderEtc.
        call("payByGoodscart", "[{\"productId\":\"p2\",\"orderId\":\"o2\",\"orderEtc\":\"\"}]");
        assertEquals("o2", new JSONObject(event("onOrderCheckDone")).getString("orderId"));
        GamePageConsole.PageShadow.events.clear();
        // An argument that is not an order object pushes no order event at all.
        call("paymentRequest", "[\"not an order\"]");
        assertNull(event("onOrderCheckDone"));
    }

    @Test
    public void extendFunctionsAndTheirErrors() throws Exception {
        // Before login, getRealNameInfo answers code 199; after a login with age 30 it answers 200
        // and that age.
        assertEquals(199, ntExtendFunc("{\"methodId\":\"getRealNameInfo\"}").getInt("code"));
        VivoUnionSDK.setRealName(true, 30);
        call("loginRequest", "[]");
        JSONObject realName = ntExtendFunc("{\"methodId\":\"getRealNameInfo\",\"channel\":\"nearme_vivo\"}");
        assertEquals(200, realName.getInt("code"));
        assertEquals(30, realName.getInt("age"));

        ntExtendFunc("{\"methodId\":\"launchGameCenter\"}");
        assertEquals("com.vivo.game", shadowOf(client).getNextStartedActivity().getPackage());

        ShortcutManager shortcuts = client.getSystemService(ShortcutManager.class);
        // Enabling answers result 0 and adds one dynamic shortcut; disabling removes it.
        assertEquals(0, ntExtendFunc("{\"methodId\":\"setDynamicShortcuts\",\"enable\":true}").getInt("result"));
        assertEquals(1, shortcuts.getDynamicShortcuts().size());
        ntExtendFunc("{\"methodId\":\"setDynamicShortcuts\",\"enable\":false}");
        assertEquals(0, shortcuts.getDynamicShortcuts().size());

        // Status "0" answers start and "1" answers end, each echoing id as taskId.
        JSONObject start = ntExtendFunc("{\"methodId\":\"onGameTaskNotify\",\"id\":\"t1\",\"type\":\"1\",\"status\":\"0\",\"progress\":10}");
        assertEquals("start", start.getString("status"));
        assertEquals("t1", start.getString("taskId"));
        assertEquals("end", ntExtendFunc("{\"methodId\":\"onGameTaskNotify\",\"id\":\"t1\",\"type\":\"1\",\"status\":\"1\",\"progress\":100}")
                .getString("status"));
        // Without type and status, the call answers respCode 1 and pushes no
        // gameTaskCallbackOfVivo event.
        assertEquals(1, ntExtendFunc("{\"methodId\":\"onGameTaskNotify\",\"id\":\"t2\"}").getInt("respCode"));
        assertFalse(GamePageConsole.PageShadow.events.toString().contains("gameTaskCallbackOfVivo"));

        // An unknown methodId with the channel gives methodId not exist, a missing methodId gives
        // 10000, and an unknown one without a channel gives no answer.
        assertEquals("methodId not exist", ntExtendFunc("{\"methodId\":\"nope\",\"channel\":\"nearme_vivo\"}").getString("respMsg"));
        assertEquals(10000, ntExtendFunc("{\"channel\":\"nearme_vivo\"}").getInt("respCode"));
        assertNull(ntExtendFunc("{\"methodId\":\"nope\"}"));
    }

    @Test
    public void webCookiesAreSignedAndReadBack() {
        // The packageName query value becomes the vvc_pn cookie.
        String url = "https://h5.vivo.com.cn/page?packageName=com.other";
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(url, "vivo_account_cookie_iqoo_vivotoken=tk1");
        cookies.setCookie(url, "vivo_account_cookie_iqoo_openid=op1");
        cookies.setCookie(url, "vvf_subopenid=sub1");
        // A string that does not parse as a URL makes the update return false.
        assertFalse(CookieHelpers.updateLoginCookies(client, "not a url"));

        // Copies the token and openid cookies into vvc_r and vvc_openid under .vivo.com.cn and
        // adds vvc_s as 64 lowercase hex characters.
        CookieHelpers.setCommonCookies(client, url);
        String set = CookieHelpers.getCookie(".vivo.com.cn");
        assertTrue(set, set.contains("vvc_r=tk1") && set.contains("vvc_openid=op1") && set.contains("vvc_pn=com.other"));
        assertTrue(set, set.matches(".*vvc_s=[0-9a-f]{64}.*"));
        // Login info is read back from the token, openid and subopenid cookies set above.
        assertEquals("openid=op1, subOpenId=sub1, vivoToken=tk1", CookieHelpers.getLoginInfo(url).toString());
        assertTrue(CookieHelpers.getUserInfo(url).toString().contains("subOpenid=sub1, openToken=null, vivoToken=tk1, openid=op1"));

        // After clearing, the page URL has no cookie left.
        CookieHelpers.clearCookies();
        assertNull(CookieHelpers.getCookie(url));
    }
}
