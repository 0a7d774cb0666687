// Stand-in for the guardian (child-protection) server (not reachable here): an HTTP server on
// 127.0.0.1 at a free port. GET /parents_auth/query?game_id&username&chl_sdk_json answers
// {code,msg,status,redirect_uri} from the accounts it holds: status 1 where the guardian has agreed,
// else status 0 with the address of the verification page; a missing value or an account it does
// not hold gets a non-zero code. That page (GET /parents_auth/verify) posts the guardian's
// agreement to its own address and tells the web view the result. The code reaches it through the
// setting Const.DEFAULT_HOST = host().
package com.netease.ntunisdk.child.protecion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GuardianServerStandIn {
    /** The users of the game, each with whether the guardian has agreed. */
    public final Map<String, Boolean> accounts = new ConcurrentHashMap<>();
    private final String gameId;
    private final HttpServer server;

    public GuardianServerStandIn(String gameId) throws IOException {
        this.gameId = gameId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/parents_auth/query", exchange -> {
            Map<String, String> query = query(exchange);
            String username = query.get("username");
            JSONObject reply = new JSONObject();
            try {
                if (username == null || query.get("chl_sdk_json") == null) {
                    reply.put("code", 400).put("msg", "missing parameter");
                } else if (!gameId.equals(query.get("game_id")) || !accounts.containsKey(username)) {
                    reply.put("code", 404).put("msg", "no such account");
                } else {
                    boolean agreed = accounts.get(username);
                    reply.put("code", 0).put("msg", "ok").put("status", agreed ? 1 : 0)
                            .put("redirect_uri", agreed ? "" : host() + "/parents_auth/verify?" + exchange.getRequestURI().getRawQuery());
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            answer(exchange, "application/json", reply.toString());
        });
        server.createContext("/parents_auth/verify", exchange -> {
            String username = query(exchange).get("username");
            if ("POST".equals(exchange.getRequestMethod())) {
                boolean known = username != null && accounts.replace(username, true) != null;
                answer(exchange, "application/json", known ? "{\"code\":0,\"status\":1}" : "{\"code\":404,\"status\":0}");
            } else {
                answer(exchange, "text/html", "<html><body><p>Guardian of " + username + "</p>"
                        + "<button onclick=\"agree()\">Agree</button> <button onclick=\"refuse()\">Refuse</button><script>"
                        + "function tell(m){NGWebView.notifyNative(JSON.stringify(m));}"
                        + "function done(s){tell({methodId:'ChildProtectionVerify',status:s});tell({methodId:'closeWebView'});}"
                        + "function agree(){fetch(location.href,{method:'POST'}).then(function(r){return r.json();})"
                        + ".then(function(j){done(j.status);});}"
                        + "function refuse(){done(0);}</script></body></html>");
            }
        });
        server.start();
    }

    /** "http://127.0.0.1:port", the value for Const.DEFAULT_HOST. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
