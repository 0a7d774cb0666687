// Stand-in for the bind-mobile server (not reachable here): an HTTP server on 127.0.0.1 at a free
// port serving the six client calls under /api/bind_mobile/v3/client/ from the accounts, device
// lines and SMS codes it holds. Code 0 is success. The code reaches it through the setting
// AppConfig.BASE_URL = baseUrl() (the host prop CHANNEL_BIND_MOBILE_HOST makes an https address).
package com.netease.mobile.link;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileServerStandIn {
    public static final int LOGIN_INVALID = 1001, TOKEN_INVALID = 1002, MOBILE_WRONG = 3001, SMS_WRONG = 3002,
            NO_HISTORY = 3004, TICKET_CANNOT_VERIFY = 3009, CARRIER_TOKEN_INVALID = 3010, TICKET_WRONG = 3011;

    /** One game account; numbers are kept whole, as "code-number" outside mainland China. */
    public static class Account {
        public final String ticket;
        public volatile String bound;
        public volatile String history;
        public volatile String forceUpdateTicket;
        public volatile boolean needReverify;
        /** False: the login ticket alone can not confirm the bound phone (answers 3009). */
        public volatile boolean ticketVerifies = true;
        /** verify_type of the update reply when games of an earlier number are to be moved. */
        public volatile int unifyVerifyType = 3;
        volatile String token;
        volatile String updateTicket;
        volatile String replaced;

        Account(String ticket) {
            this.ticket = ticket;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Device lines whose carrier one-pass it accepts (the quick-login SDK's token of that line). */
    public final Set<String> lines = ConcurrentHashMap.newKeySet();
    /** The last SMS code sent to each number (the phone's inbox). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public volatile int useYdSdk = 0, verifyType = 1, roleUpgrade = 0, allowOversea = 1;
    public volatile String countryCodes = "[[\"86\",\"中国大陆\"],[\"852\",\"中国香港\"],[\"853\",\"中国澳门\"]]";
    public volatile String ydTitle = "运营商服务协议", ydUrl = "https://127.0.0.1/agreement";
    /** A refusal of the config call, or null. */
    public volatile String configRefusal;
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public BindMobileServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/bind_mobile/v3/client/", this::handle);
        server.start();
    }

    public Account addAccount(String userId, String ticket) {
        Account account = new Account(ticket);
        accounts.put(userId, account);
        return account;
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + host();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> p = params(exchange);
            String call = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
            reply = "config".equals(call) ? config(p) : "query_v2".equals(call) ? query(p) : user(call, p);
        } catch (JSONException e) {
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject config(Map<String, String> p) throws JSONException {
        if (configRefusal != null) {
            return error(2001, configRefusal);
        }
        JSONObject reply = ok().put("use_yd_sdk", useYdSdk).put("verify_type", verifyType)
                .put("role_upgrade", roleUpgrade).put("allow_oversea", allowOversea);
        String hash = Integer.toHexString(countryCodes.hashCode());
        if (!hash.equals(p.get("country_codes_hash"))) {
            reply.put("country_codes", new JSONObject().put("list", new JSONArray(countryCodes)).put("hash", hash));
        }
        JSONObject entry = new JSONObject().put("title", ydTitle).put("url", ydUrl);
        return reply.put("yd_config", new JSONObject().put("china_mobile", entry).put("china_unicom", entry).put("china_telecom", entry));
    }

    private JSONObject query(Map<String, String> p) throws JSONException {
        Account a = accounts.get(String.valueOf(p.get("user_id")));
        String ticket = p.containsKey("ticket") ? p.get("ticket") : decode(p.get("chl_verify_str"));
        if (a == null || !a.ticket.equals(ticket)) {
            return error(LOGIN_INVALID, "登录已失效，请重新登录");
        }
        if ("4".equals(p.get("scene")) && !String.valueOf(a.forceUpdateTicket).equals(p.get("forceupdate_ticket"))) {
            return error(TICKET_WRONG, "更新凭证无效");
        }
        a.token = UUID.randomUUID().toString();
        return ok().put("mask_bound_mobile_num", mask(a.bound)).put("mask_history_mobile_num", mask(a.history))
                .put("login_type", 1).put("need_reverify_bound_mobile", a.needReverify ? 1 : 0)
                .put("token", a.token).put("user_bind_status", a.bound == null ? 0 : 1);
    }

    private JSONObject user(String call, Map<String, String> p) throws JSONException {
        Account a = accounts.get(String.valueOf(p.get("user_id")));
        if (a == null || a.token == null || !a.token.equals(p.get("token"))) {
            return error(TOKEN_INVALID, "会话已过期，请重试");
        }
        switch (call) {
            case "check_bound_mobile":
                return a.bound != null && a.bound.equals(p.get("mobile_num")) ? ok() : error(MOBILE_WRONG, "手机号不正确");
            case "send_sms": {
                String type = p.get("send_type");
                String to = "2".equals(type) ? a.bound : "3".equals(type) || "4".equals(type) ? (a.replaced != null ? a.replaced : a.history) : p.get("mobile_num");
                if (to == null || to.isEmpty()) {
                    return error(MOBILE_WRONG, "手机号不正确");
                }
                smsCodes.put(to, String.format("%06d", random.nextInt(1000000)));
                return ok();
            }
            case "update":
                return update(a, p);
            case "update_bound_games": {
                if (a.updateTicket == null || !a.updateTicket.equals(p.get("update_ticket"))) {
                    return error(TICKET_WRONG, "更新凭证无效");
                }
                String old = a.replaced != null ? a.replaced : a.history;
                if (p.containsKey("sms_code") && !p.get("sms_code").equals(smsCodes.get(old))) {
                    return error(SMS_WRONG, "验证码错误");
                }
                String typed = p.get("history_mobile_num");
                if (typed != null && !typed.equals(old) && !typed.equals(mask(old))) {
                    return error(MOBILE_WRONG, "手机号不正确");
                }
                a.updateTicket = null;
                return ok().put("msg", "已将关联游戏更新到当前手机");
            }
            default:
                return error(404, "unknown call " + call);
        }
    }

    /** Checks the bind type's credential; a new number becomes the bound one, the old one the history. */
    private JSONObject update(Account a, Map<String, String> p) throws JSONException {
        String number = null;
        switch (String.valueOf(p.get("bind_type"))) {
            case "1":
                for (String line : lines) {
                    if (UUID.nameUUIDFromBytes((p.get("yd_business_id") + line).getBytes()).toString().equals(p.get("yd_access_token"))) {
                        number = line.replaceAll("\\D", "").replaceFirst("^86(\\d{11})$", "$1");
                    }
                }
                if (number == null) {
                    return error(CARRIER_TOKEN_INVALID, "本机号码认证失败");
                }
                break;
            case "2":
                number = p.get("mobile_num");
                if (number == null || !String.valueOf(p.get("sms_code")).equals(smsCodes.get(number))) {
                    return error(SMS_WRONG, "验证码错误");
                }
                break;
            case "3":
                if (a.history == null || !a.ticketVerifies) {
                    return error(NO_HISTORY, "请用短信验证历史手机");
                }
                if (!mask(a.history).equals(p.get("mobile_num"))) {
                    return error(MOBILE_WRONG, "手机号不正确");
                }
                number = a.history;
                break;
            case "4":
            case "5": {
                String to = "4".equals(p.get("bind_type")) ? a.history : a.bound;
                if (to == null || !String.valueOf(p.get("sms_code")).equals(smsCodes.get(to))) {
                    return error(SMS_WRONG, "验证码错误");
                }
                number = "4".equals(p.get("bind_type")) && a.bound == null ? to : null;
                break;
            }
            case "6":
                if (!a.ticket.equals(p.containsKey("ticket") ? p.get("ticket") : decode(p.get("chl_verify_str")))) {
                    return error(LOGIN_INVALID, "登录已失效，请重新登录");
                }
                if (!a.ticketVerifies) {
                    return error(TICKET_CANNOT_VERIFY, "请验证当前手机");
                }
                break;
            case "7":
                if (String.valueOf(p.get("face_token")).isEmpty()) {
                    return error(TOKEN_INVALID, "人脸验证失败");
                }
                break;
            default:
                return error(400, "bind_type");
        }
        int needGuide = 0;
        if (number != null && !number.equals(a.bound)) {
            a.replaced = a.bound;
            needGuide = a.bound != null ? 1 : 0;
            if (a.bound != null) {
                a.history = a.bound;
            }
            a.bound = number;
        }
        a.needReverify = false;
        a.updateTicket = UUID.randomUUID().toString();
        return ok().put("mask_bound_mobile_num", mask(a.bound)).put("need_guide_update", needGuide)
                .put("verify_type", a.unifyVerifyType).put("unique_history_mask_mobile_num", mask(a.replaced))
                .put("update_ticket", a.updateTicket);
    }

    /** "13812341234" → "138****1234"; "852-12345678" → "852-1234****". */
    static String mask(String number) {
        if (number == null || number.isEmpty()) {
            return "";
        }
        int dash = number.indexOf('-');
        String code = dash < 0 ? "" : number.substring(0, dash + 1);
        String n = number.substring(dash + 1);
        if (n.length() == 11) {
            return code + n.substring(0, 3) + "****" + n.substring(7);
        }
        return code + n.substring(0, Math.min(4, n.length())) + "****";
    }

    private static String decode(String s) {
        try {
            return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok");
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Map<String, String> params = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String name = URLDecoder.decode(part.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                // A mainland number may come with its zone ("86-138..."); it is kept bare.
                params.put(name, name.endsWith("mobile_num") ? value.replaceFirst("^86-", "") : value);
            }
        }
        return params;
    }
}
