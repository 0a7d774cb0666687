/*
 * Checks that page calls keep role data as props, forward customer-service and web-view requests
 * as extend calls with the expected fields, read props with defaults, and answer extend calls
 * through onSdkExtendFuncCall events. Each test passes its arguments as a JSON array string and
 * checks either the returned string or a later event or extend call.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** The page's account, payment, customer-service and SDK calls, answered by the UniSDK host and its main channel. */
public class UniSdkFunctionsTest extends ClientTestBase {

    @Test
    public void roleIsKeptAsUserInfoProps() {
        // The lowercase hostid key still lands in USERINFO_HOSTID, beside UID in USERINFO_UID, as
        // the two reads below show.
        call("uploadUserInfo", "[{\"UID\":\"7\",\"NAME\":\"hero\",\"hostid\":\"3\"}]");
        assertEquals("7", call("getPropStr", "[\"USERINFO_UID\"]"));
        assertEquals("3", call("getPropInt", "[\"USERINFO_HOSTID\",0]"));
        // The state goes in as the number 2 and reads back as the string "2".
        call("setRoleMigrateState", "[2]");
        assertEquals("2", call("getRoleMigrateState", "[]"));
    }

    @Test
    public void serviceAndWebViewCallsReachThePluginsByMethod() throws Exception {
        call("openCustomerServiceView", "[\"menu\"]");
        assertEquals("menu", awaitExtendCall("ntOpenGMPage").getString("refer"));

        call("setCustomerServiceToken", "[\"tok\"]");
        assertEquals("tok", awaitExtendCall("ntSetGenTokenResponse").getString("response"));

        // The URL has to be stored first, because userCompactRequest takes no arguments and opens
        // whatever setCompactUrl last left.
        call("setCompactUrl", "[\"http://localhost/compact\"]");
        call("userCompactRequest", "[]");
        assertEquals("http://localhost/compact", awaitExtendCall("NGWebViewOpenURL").getString("URLString"));
    }

    @Test
    public void propsFeaturesAndExtendCalls() throws Exception {
        assertEquals("g102", call("getPropStr", "[\"JF_GAMEID\"]"));
        // A second array element is the default returned when the prop is unset.
        assertEquals("def", call("getPropStr", "[\"NOT_SET\",\"def\"]"));
        call("setPropInt", "[\"N\",5]");
        assertEquals("5", call("getPropInt", "[\"N\",0]"));
        // An unset feature reads as the empty string, not "0".
        assertEquals("", call("hasSDKFeature", "[\"FEATURE_NOT_SET\"]"));

        // The request is a JSON string nested in the array, hence the double escaping; an unknown
        // methodId answers respCode 1 and echoes the channel.
        call("ntExtendFunc", "[\"{\\\"methodId\\\":\\\"foo\\\",\\\"channel\\\":\\\"bar\\\"}\"]");
        JSONObject answer = new JSONObject(event("onSdkExtendFuncCall"));
        assertEquals("bar", answer.getString("channel"));
        assertEquals(1, answer.getInt("respCode"));

        // With flag 1, saveAlbum returns type video and also pushes an extend-call event on
        // channel pic_edit.
        JSONObject album = new JSONObject(call("saveAlbum", "[\"/a.mp4\",1]"));
        assertEquals("video", album.getString("type"));
        assertEquals("pic_edit", new JSONObject(event("onSdkExtendFuncCall")).getString("channel"));
    }
}
