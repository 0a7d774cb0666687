/*
 * Tests for requests that ntExtendFunc routes by their channel field to the extend helper, the
 * one-pass module and the personal-info module, plus launch-time properties set on the SDK host
 * and a multidex hook on old API levels. The JSON answer carries respCode: 1 for an unknown
 * methodId, 10000 when the request fails after its channel was read, and 0 on a handled
 * personal-info event, while a handled voice push answers null. Results that appear later are
 * checked by waiting for a log line with awaitLog rather than by reading a return value.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.netease.ntunisdk.ApplicationUnipackPlugin;
import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.UnisdkDeviceUtil;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.base.utils.LogModule;
import com.netease.ntunisdk.modules.clientlog.LogServerStandIn;
import com.netease.ntunisdk.modules.personalinfolist.PILConstant;

import java.time.Duration;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The extend helper, the startup timing, one-pass, the personal-info module and the multidex hook. */
public class ExtendChannelsTest extends ClientTestBase {
    @Test
    public void extendHelperPassesCallsOn() throws Exception {
        assertTrue(SdkMgr.getInst().hasFeature("FEATURE_HAS_SHARE"));
        assertTrue(LogModule.isDebug);
        // The four base64 characters of data decode to the 3 bytes the helper's log reports.
        assertNull(ntExtendFunc("{\"methodId\":\"pushGameVoiceData\",\"channel\":\"extend\",\"data\":\"AAEC\"}"));
        assertNotNull(awaitLog("ExtendFuncManager", "pushGameVoiceData: 3 bytes"));

        JSONObject unknown = ntExtendFunc("{\"methodId\":\"nope\",\"channel\":\"extend\"}");
        // An unknown methodId on a known channel answers respCode 1.
        assertEquals(1, unknown.getInt("respCode"));
        // No voice in the call: a JSON error after the channel was read.
        JSONObject broken = ntExtendFunc("{\"methodId\":\"pushGameVoiceData\",\"channel\":\"extend\"}");
        assertEquals(10000, broken.getInt("respCode"));
        // The error answer still echoes the methodId, so the page can tell which call failed.
        assertEquals("pushGameVoiceData", broken.getString("methodId"));

        Intent pick = new Intent(Intent.ACTION_PICK);
        // A result delivered to the client activity is passed on to the extend helper with its
        // request code 7 and RESULT_OK, which is -1.
        client.startActivityForResult(pick, 7);
        shadowOf(client).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertNotNull(awaitLog("ExtendFuncManager", "onActivityResult: 7, -1"));
    }

    @Test
    public void extendLoginAndShareChannel() throws Exception {
        SdkExtend extend = new SdkExtend(client);
        // Before login the uid is empty and the session holds the not_login marker.
        assertEquals("", extend.getLoginUid());
        assertEquals("not_login", extend.getLoginSession());
        extend.login();
        // idle() lets the login callback run, which fills uid and session and sends onLoginDone
        // with code 0.
        idle();
        assertEquals("SdkExtendUid", extend.getLoginUid());
        assertEquals("SdkExtendSession", extend.getLoginSession());
        assertEquals(0, new JSONObject(event("onLoginDone")).getInt("code"));

        // The log is cleared so the count below sees only these two share calls.
        ShadowLog.clear();
        // Share channel 308 is not passed on to the platform SDK while 101 is; exactly one "share
        // to" line proves the 308 call stopped before it.
        call("ntShare", "[\"TYPE_TEXT_ONLY\",308,\"d\",\"t\",\"x\",\"Weixin\"]");
        call("ntShare", "[\"TYPE_TEXT_ONLY\",101,\"d\",\"t\",\"x\",\"Weixin\"]");
        String platformShare = awaitLog("UniSDK SdkMgr", "share to the platform SDK");
        assertTrue(platformShare.contains("channel=101"));
        assertFalse(platformShare.contains("channel=308"));
        assertEquals(1, ShadowLog.getLogsForTag("UniSDK SdkMgr").stream().filter(l -> l.msg.contains("share to")).count());
    }

    @Test
    public void startupTimesAreSetOnTheHost() {
        SdkBase host = SdkMgr.getInst();
        // On the first launch in a run, the first-launch interval is positive and equals the
        // current-launch interval.
        assertTrue(host.getPropInt("APP_TIME_INTERVAL_FIRST_LAUNCH_MS", 0) > 0);
        assertEquals(host.getPropInt("APP_TIME_INTERVAL_FIRST_LAUNCH_MS", 0), host.getPropInt("APP_TIME_INTERVAL_CURRENT_LAUNCH_MS", 0));
        // Covered for a while (paused, not stopped): the app never left the front.
        GamePageConsole.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GamePageConsole.controller.resume();
        assertNull(host.getPropStr("APP_TIME_INTERVAL_BG_TO_FG_MS"));

        // Only a full trip to the background and back records the background-to-foreground
        // interval.
        GamePageConsole.background(true);
        GamePageConsole.background(false);
        assertTrue(host.getPropInt("APP_TIME_INTERVAL_BG_TO_FG_MS", 0) > 0);
    }

    @Test
    public void onePassReportsThePhoneMask() throws Exception {
        // With no line number on the shadow telephony service, the request ends in an error log
        // and no report is written.
        ntExtendFunc("{\"methodId\":\"uploadOnePassPhoneMask\"}");
        assertNotNull(awaitLog("SdkOnePass", "onGetMobileNumberError"));
        assertTrue(ShadowLog.getLogsForTag("UniSDK DRPF").isEmpty());

        TelephonyManager tm = (TelephonyManager) client.getSystemService(Context.TELEPHONY_SERVICE);
        // The mask keeps the first three and last four digits of the national number: "+86 138
        // 1234 1234" yields 138****1234, so the country code and spaces are dropped.
        shadowOf(tm).setLine1Number("+86 138 1234 1234");
        ntExtendFunc("{\"methodId\":\"uploadOnePassPhoneMask\",\"channel\":\"netease_one_pass\"}");
        JSONObject report = new JSONObject(awaitLog("UniSDK DRPF", "SDKPhoneMask"));
        assertEquals("138****1234", report.getString("p_mask"));
        assertEquals("g102", report.getString("project"));
        assertEquals(SdkMgr.getInst().getUdid(), report.getString("udid"));
        assertEquals(Build.MODEL, report.getString("device_model"));
        assertEquals("nearme_vivo", report.getString("app_channel"));
        assertFalse(report.getString("transid").isEmpty());
        // The area zone reported by the device utility is the JVM's default time-zone id.
        assertEquals(TimeZone.getDefault().getID(), UnisdkDeviceUtil.getAreaZone());

        // Unknown methodIds on this channel also answer respCode 1.
        assertEquals(1, ntExtendFunc("{\"methodId\":\"nope\",\"channel\":\"netease_one_pass\"}").getInt("respCode"));
    }

    @Test
    public void personalInfoEventsAreReported() throws Exception {
        // A certificate for the log host is trusted by the default HTTPS socket factory, and the
        // proxy properties send the connection to the local server, which sees the request as
        // addressed to that host on port 443.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("adclientlog.vendor-a.example").build();
        LogServerStandIn server = new LogServerStandIn(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        try {
            assertFalse(PILConstant.isOversea);
            assertTrue(PILConstant.isReport);
            String event = "{\"methodId\":\"uploadPersonalInfoEventDirectly\",\"channel\":\"personalInfoListModule\",\"item\":\"IMEI\"}";
            assertEquals(0, ntExtendFunc(event).getInt("respCode"));
            // Polls up to 100 times at 50 ms, about 5 s, for the post to arrive.
            for (int i = 0; i < 100 && server.posts.isEmpty(); i++) {
                Thread.sleep(50);
            }
            // The server records each post as host, port and body, and the body is the request
            // JSON unchanged.
            assertEquals("adclientlog.vendor-a.example:443 " + event, server.posts.get(0));
            assertEquals(1, ntExtendFunc("{\"methodId\":\"nope\",\"channel\":\"personalInfoListModule\"}").getInt("respCode"));
        } finally {
            // The proxy properties and server are cleared in finally so later tests are not routed
            // through a stopped server.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            server.stop();
        }
    }

    @Test
    public void multidexHookRunsOnAttachBeforeLollipop() throws Exception {
        // At normal app start under the test's API level the multidex plugin never logged.
        assertTrue(ShadowLog.getLogsForTag("UniSDK NtSdkApplication").stream().noneMatch(l -> l.msg.contains("ApplicationUnipackPlugin")));
        Context app = RuntimeEnvironment.getApplication();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 19, below Lollipop, and restored in finally because the field is
        // static and shared by later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            new ApplicationUnipackPlugin(app).handleOnApplicationAttachBaseContext(app, RuntimeEnvironment.getApplication());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNotNull(awaitLog("MultiDex", "MultiDex"));
    }
}
