/*
 * Sends one stored client-log row through ClientLogCallable and checks both the server traffic and
 * the database afterwards. Requests go through HTTPS proxy system properties pointing at a local
 * server, which records each post as "host:port body" and answers with its configured code. A
 * successful send deletes the row. A refused one is tried twice and the row's status is rewritten
 * to 0. EB_TAG picks which of the two log hosts is used.
 */
package com.netease.ntunisdk.modules.clientlog.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.netease.ntunisdk.modules.clientlog.LogServerStandIn;
import com.netease.ntunisdk.modules.clientlog.constant.ClientLogConstant;
import com.netease.ntunisdk.modules.clientlog.database.ClientLogTable;
import com.netease.ntunisdk.modules.clientlog.database.DatabaseManager;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientLogCallableTest {
    private static final String LOG = "{\"event\":\"login\",\"status\":1}";
    private LogServerStandIn server;
    private DatabaseManager db;
    private ClientLogTable row;

    @Before
    public void setUp() throws Exception {
        // Through the proxy, TLS is checked against the real log host name, so the certificate
        // names both hosts that EB_TAG can select.
        HeldCertificate cert = new HeldCertificate.Builder()
                .addSubjectAlternativeName("adclientlog.vendor-a.example")
                .addSubjectAlternativeName("adclientlog.vendor-b.example").build();
        server = new LogServerStandIn(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(
                new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        // These properties are JVM-wide and send every HTTPS request through the server, so
        // tearDown must clear them.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        // EB_TAG is static and one test sets it to 1, so it is reset before each test.
        ClientLogConstant.EB_TAG = 0;
        db = new DatabaseManager(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put(DatabaseManager.COLUMN_JSON, LOG);
        // insert returns the new row's ID, which ClientLogTable pairs with the same JSON the row
        // holds.
        row = new ClientLogTable(db.getWritableDatabase().insert(DatabaseManager.TABLE, null, values), LOG);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop();
        db.close();
    }

    /** The stored log of the row, or null once it is deleted. */
    private String stored() {
        try (Cursor c = db.getReadableDatabase().query(DatabaseManager.TABLE, new String[]{DatabaseManager.COLUMN_JSON},
                "ID=?", new String[]{row.getID() + ""}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void sentRowIsDeleted() {
        ClientLogResult result = new ClientLogCallable(row, db).call();
        assertTrue(result.isSuccess);
        // One post to the first host on port 443, carrying the row's JSON unchanged.
        assertEquals(List.of("adclientlog.vendor-a.example:443 " + LOG), server.posts);
        assertNull(stored());
    }

    @Test
    public void refusedRowIsTriedTwiceThenMarked() throws Exception {
        // With every answer 500, the row is posted twice and then kept. Its status changes from 1
        // to 0 while its other fields stay the same.
        server.code = 500;
        ClientLogResult result = new ClientLogCallable(row, db).call();
        assertFalse(result.isSuccess);
        assertEquals(2, server.posts.size());
        assertEquals(0, new JSONObject(stored()).getInt("status"));
        assertEquals("login", new JSONObject(stored()).getString("event"));
    }

    @Test
    public void ebTagOneSendsToTheSecondServerAndNoRowSendsNothing() {
        ClientLogConstant.EB_TAG = 1;
        assertTrue(new ClientLogCallable(row, db).call().isSuccess);
        assertTrue(server.posts.get(0).startsWith("adclientlog.vendor-b.example:443 "));
        // A null row returns null and posts nothing, so the count stays at the one post above.
        assertNull(new ClientLogCallable(null, db).call());
        assertEquals(1, server.posts.size());
    }
}
