package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;

/** The page's account, payment, customer-service and SDK calls, answered by the UniSDK host. */
public class UniSdkFunctionsTest extends ClientTestBase {

    @Test
    public void loginAndLogoutComeBackFromTheHost() throws Exception {
        call("loginRequest", "[]");
        JSONObject login = new JSONObject(event("onLoginDone"));
        assertEquals(SdkMgr.CODE_NO_CHANNEL, login.getInt("code"));
        assertEquals("not_login", login.getString("session"));

        call("setLoginToken", "[\"eyJ1c2VybmFtZSI6ImEifQ==\"]");
        assertEquals("eyJ1c2VybmFtZSI6ImEifQ==", call("getPropStr", "[\"UNISDK_LOGIN_JSON\"]"));

        call("tryLogout", "[]");
        assertEquals(0, new JSONObject(event("onLogoutDone")).getInt("code"));
    }

    @Test
    public void roleIsKeptAsUserInfoProps() {
        call("uploadUserInfo", "[{\"UID\":\"7\",\"NAME\":\"hero\",\"hostid\":\"3\"}]");
        assertEquals("7", call("getPropStr", "[\"USERINFO_UID\"]"));
        assertEquals("3", call("getPropInt", "[\"USERINFO_HOSTID\",0]"));
        call("setRoleMigrateState", "[2]");
        assertEquals("2", call("getRoleMigrateState", "[]"));
    }

    @Test
    public void paymentAnswersWithTheOrder() throws Exception {
        call("paymentRequest", "[{\"productId\":\"p1\",\"orderId\":\"o1\",\"orderEtc\":\"{}\"}]");
        JSONObject order = new JSONObject(event("onOrderCheckDone"));
        assertEquals("o1", order.getString("orderId"));
        assertEquals(3, order.getInt("status"));

        GamePageConsole.PageShadow.events.clear();
        call("paymentRequest", "[\"not an order\"]");
        assertNull(event("onOrderCheckDone"));
    }

    @Test
    public void serviceAndWebViewCallsReachThePluginsByMethod() throws Exception {
        call("openCustomerServiceView", "[\"menu\"]");
        assertEquals("menu", awaitExtendCall("ntOpenGMPage").getString("refer"));

        call("setCustomerServiceToken", "[\"tok\"]");
        assertEquals("tok", awaitExtendCall("ntSetGenTokenResponse").getString("response"));

        call("setCompactUrl", "[\"http://localhost/compact\"]");
        call("userCompactRequest", "[]");
        assertEquals("http://localhost/compact", awaitExtendCall("NGWebViewOpenURL").getString("URLString"));
    }

    @Test
    public void propsFeaturesAndExtendCalls() throws Exception {
        assertEquals("g102", call("getPropStr", "[\"JF_GAMEID\"]"));
        assertEquals("def", call("getPropStr", "[\"NOT_SET\",\"def\"]"));
        call("setPropInt", "[\"N\",5]");
        assertEquals("5", call("getPropInt", "[\"N\",0]"));
        assertEquals("", call("hasSDKFeature", "[\"FEATURE_NOT_SET\"]"));

        call("ntExtendFunc", "[\"{\\\"methodId\\\":\\\"foo\\\",\\\"channel\\\":\\\"bar\\\"}\"]");
        JSONObject answer = new JSONObject(event("onSdkExtendFuncCall"));
        assertEquals("bar", answer.getString("channel"));
        assertEquals(1, answer.getInt("respCode"));

        JSONObject album = new JSONObject(call("saveAlbum", "[\"/a.mp4\",1]"));
        assertEquals("video", album.getString("type"));
        assertEquals("pic_edit", new JSONObject(event("onSdkExtendFuncCall")).getString("channel"));
    }
}
