// Stand-in for the HTTP DNS service (not reachable here): an HTTPS server on 127.0.0.1 at a free
// port. GET /hdserver answers the anycast list, Base64 of {"mainland":[<its own address>]}; GET
// /v2?domain=D answers {"domain":D,"ttl":ttl,"addrs":[...]} from the records it holds. The code
// reaches it through the setting Consts.HTTP_DNS_ENTRY_URL = entryUrl().
package com.netease.ntunisdk.core.httpdns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsServiceStandIn {
    public final Map<String, List<String>> records = new ConcurrentHashMap<>();
    public volatile int ttl = 600;
    private final HttpsServer server;

    public DnsServiceStandIn(SSLContext ssl) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/hdserver", exchange -> answer(exchange,
                Base64.getEncoder().encodeToString(("{\"mainland\":[\"" + address() + "\"]}").getBytes(StandardCharsets.UTF_8))));
        server.createContext("/v2", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String domain = query == null ? "" : query.replaceFirst("^.*\\bdomain=([^&]*).*$", "$1");
            List<String> addrs = records.get(domain);
            answer(exchange, "{\"domain\":" + JSONObject.quote(domain) + ",\"ttl\":" + ttl + ",\"addrs\":"
                    + (addrs == null ? "[]" : new JSONArray(addrs).toString()) + "}");
        });
        server.start();
    }

    /** "127.0.0.1:port", the anycast address the list gives. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String entryUrl() {
        return "https://" + address() + "/hdserver";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
