// Stand-in for the GM (customer-service) page's server (not reachable here): an HTTP server on
// 127.0.0.1 at a free port. GET /gm?token=..&roleid=..&refer=..&lang=.. serves the page for a
// token (401 without one); POST /csa/upload/image takes a multipart image, keeps it and answers
// {"code":200,"url":..,"size":..}; GET /files/<name> serves the images it keeps. The code reaches
// it through the host prop GM_PAGE_URL = pageUrl().
package com.netease.unisdk.gmbridge5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GmPageServerStandIn {
    /** The images it keeps, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GmPageServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gm", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String token = param(query, "token");
            if (token.isEmpty()) {
                answer(exchange, 401, "text/plain", "no token".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder images = new StringBuilder();
            for (String name : files.keySet()) {
                images.append("<img src=\"/files/").append(name).append("\" width=\"120\">");
            }
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>GM</title><script>"
                    + "function show(v){document.getElementById('out').textContent=v}"
                    + "var gmsdk={gmbridge_call_js:show};var gmInfo=show,gmUploaded=show,gmTicket=show;</script></head><body>"
                    + "<p>Customer service for role " + html(param(query, "roleid")) + " (" + html(param(query, "lang"))
                    + "), from " + html(param(query, "refer")) + "</p>"
                    + "<a href=\"csa/info?callback=gmInfo\">Device</a> <a href=\"csa/upload/image?callback=gmUploaded\">Upload</a> "
                    + "<a href=\"getUserTicket?callback=gmTicket\">Ticket</a> <input type=\"file\" accept=\"image/*\">"
                    + "<div>" + images + "</div><pre id=\"out\"></pre></body></html>";
            answer(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/csa/upload/image", exchange -> {
            byte[] image = "POST".equals(exchange.getRequestMethod()) ? filePart(exchange) : null;
            if (image == null || image.length == 0) {
                answer(exchange, 400, "application/json", "{\"code\":400,\"msg\":\"no image\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = "upload_" + (files.size() + 1) + ".jpg";
            files.put(name, image);
            String body = "{\"code\":200,\"url\":" + JSONObject.quote(baseUrl() + "/files/" + name) + ",\"size\":" + image.length + "}";
            answer(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            byte[] data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (data == null) {
                answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, "image/*", data);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The page's address, for the host prop GM_PAGE_URL. */
    public String pageUrl() {
        return baseUrl() + "/gm";
    }

    public void stop() {
        server.stop(0);
    }

    static String param(String query, String key) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The content of the multipart body's first part with a filename. */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        byte[] body = readAll(exchange.getRequestBody());
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("\r\n--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
