/*
 * Drives the page's network functions against a local HTTP server and checks what reaches it. Each
 * test gets a fresh server on a free loopback port. Its handler records every request as "METHOD
 * URI BODY" in received and answers 200 with the current body bytes, so a test that reassigns body
 * changes what later downloads get. Tests call page functions through the base class's call, then
 * wait for page events or for requests to arrive. They compare counts in received to tell work
 * that was fetched from work served out of a cache.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** What the page fetches and sends: native libraries, fire-and-forget requests, cached files, diagnosis. */
public class NetworkFunctionsTest extends ClientTestBase {
    /**
     * Created before each test and stopped after it with no grace delay, so no server outlives its
     * test.
     */
    private HttpServer server;
    /**
     * A copy-on-write list because the server's handler appends from its own threads while the
     * test thread counts, reads and sorts it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * The handler reads this field on every request rather than capturing it at start, so a
     * reassignment in a test applies to all later responses; by default it is the 7 bytes of
     * "content".
     */
    private byte[] body = "content".getBytes();

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port, which url() reads back; backlog 0 leaves the
        // queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole request body is read before answering so a POST's payload lands in the
            // record; a GET yields an empty string and leaves a trailing space.
            byte[] sent = exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(sent));
            // The declared length is body.length, so the full array must be written before the
            // exchange is closed.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void awaitRequests(int n) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about 10 s, and returns either way without
        // failing; the caller's assertions on received report any shortfall.
        for (int i = 0; i < 200 && received.size() < n; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void libraryWhoseMd5StartsWithZeroIsDownloadedOnceAndLoaded() throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String hex;
        // Tries bodies "not an ELF 0", "not an ELF 1" and so on until the MD5 hex starts with 0,
        // so the digest in the file name has a leading zero that must survive.
        for (int i = 0; ; i++) {
            body = ("not an ELF " + i).getBytes();
            // %032x pads the BigInteger's hex to 32 digits; a digest whose first byte is 0x0a
            // prints as 31 digits with plain %x but as "0a..." here.
            hex = String.format("%032x", new java.math.BigInteger(1, md5.digest(body)));
            if (hex.startsWith("0")) {
                break;
            }
        }
        String so = url("/libgame." + hex + ".so");
        call("loadSoFromUrl", "[\"" + so + "\"]");
        assertEquals(1, awaitEvent("onDownloadSo").getInt("state"));
        JSONObject load = awaitEvent("onLoadSoResult");
        assertEquals(so, load.getString("url"));
        assertEquals(0, load.getInt("success"));

        // Cleared so the second load's result is not confused with the first one.
        GamePageConsole.PageShadow.events.clear();
        call("loadSoFromUrl", "[\"" + so + "\"]");
        // Read without waiting, so the second result must already be there when call returns; the
        // server still counts one request, so the file was not downloaded again.
        assertEquals(0, new JSONObject(event("onLoadSoResult")).getInt("success"));
        assertEquals(1, received.size());
    }

    @Test
    public void libraryDownloadThatCannotConnectIsReported() throws Exception {
        int port;
        // Binding then closing a socket yields a port nothing listens on, so the download's
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        call("loadSoFromUrl", "[\"http://127.0.0.1:" + port + "/libgame.so\"]");
        assertEquals(0, awaitEvent("onDownloadSo").getInt("state"));
    }

    @Test
    public void nativeRequestsReachTheServer() throws Exception {
        call("sendHttpReqNative", "[\"GET\",\"" + url("/ping?a=1") + "\"]");
        call("sendHttpReqNative", "[\"POST\",\"" + url("/log") + "\",\"{\\\"k\\\":1}\"]");
        awaitRequests(2);
        // The two requests may arrive in either order; sorting puts the GET record before the POST
        // one.
        Collections.sort(received);
        // The GET carries no body, so its record ends in a space.
        assertEquals("GET /ping?a=1 ", received.get(0));
        assertEquals("POST /log {\"k\":1}", received.get(1));
    }

    @Test
    public void pageFilesAreServedFromTheDiskCache() throws Exception {
        // The client the page's WebView was given, called directly here in place of the WebView.
        WebViewClient web = shadowOf(GamePageConsole.page(client)).getWebViewClient();
        // A minimal sub-resource GET with no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url("/res/a.js")); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Turns counting on so readDiskStatistics has totals to report.
        call("enableDiskStatistics", "[1]");
        // Two identical requests: the first reaches the server, the second must come from disk
        // with the same bytes.
        for (int i = 0; i < 2; i++) {
            WebResourceResponse response = web.shouldInterceptRequest(GamePageConsole.page(client), request);
            try (InputStream in = response.getData(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                in.transferTo(out);
                assertArrayEquals(body, out.toByteArray());
            }
        }
        assertEquals(1, received.size());
        assertEquals("{\"totalReqCount\":2,\"cacheReqCount\":1}", call("readDiskStatistics", "[]"));
        // A read resets the counters, so the second read gives zeros.
        assertEquals("{\"totalReqCount\":0,\"cacheReqCount\":0}", call("readDiskStatistics", "[]"));
        assertEquals(body.length, new JSONObject(call("getCacheSizeInfo", "[]")).getLong("usedCacheSize"));

        // A limit one byte below the 7-byte cached file (6) forces it out, leaving the cache
        // empty.
        call("setCacheMaxSize", "[" + (body.length - 1) + "]");
        assertEquals(0, new JSONObject(call("getCacheSizeInfo", "[]")).getLong("usedCacheSize"));
    }

    @Test
    public void diagnosisGetsTheSettingsAndProbesTheServer() throws Exception {
        // The socket listens but never accepts; a connect still completes through the backlog,
        // which is what lets the probe log "connected".
        try (ServerSocket game = new ServerSocket(0)) {
            call("pushDetectInfo", "[{\"openlog\":\"true\",\"channelName\":\"c1\",\"productName\":\"p1\",\"serverip\":\"127.0.0.1\",\"serverport\":\""
                    + game.getLocalPort() + "\",\"patchurl\":\"" + url("/patch") + "\",\"extra\":\"x\"}]");
            // Waits for the probe's request to patchurl, then 200 ms more for the log lines after
            // it.
            awaitRequests(1);
            Thread.sleep(200);
        }
        StringBuilder log = new StringBuilder();
        // Joins every message under the tool's log tag into one text, which also serves as each
        // assertion's failure message.
        ShadowLog.getLogsForTag("unisdkdctool").forEach(item -> log.append(item.msg).append('\n'));
        assertTrue(log.toString(), log.toString().contains("start p1/c1 "));
        // A setting outside the named keys shows up in the logged prop map.
        assertTrue(log.toString(), log.toString().contains("prop {extra=x}"));
        assertTrue(log.toString(), log.toString().contains("connected"));
        assertTrue(log.toString(), log.toString().contains("HTTP 200"));
    }
}
