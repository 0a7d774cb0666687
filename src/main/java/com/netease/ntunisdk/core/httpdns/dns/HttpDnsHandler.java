/*
 * Asks the HTTP DNS service for one domain's addresses. fetchHostAddress sends an authenticated
 * HTTPS GET to the anycast address's /v2 path, with a ResolveDnsResult that pairs the service host
 * name with that address. It parses the JSON reply into HttpDnsResponse, rejects empty or
 * mismatched answers and shuffles the remaining addresses. Any exception yields null.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpDnsHandler {

    public HttpDnsResponse fetchHostAddress(String anycastIp, String project, String token,
                                            String domain) {
        HashMap<String, String> header = new HashMap<>();
        header.put("AUTH-PROJECT", project);
        header.put("AUTH-TOKEN", token);

        ArrayList<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("domain", domain));

        try {
            // The URL targets the anycast IP directly, and the attached ResolveDnsResult carries
            // the service host name alongside that IP.
            String url = Consts.HTTPS_PROTOCOL + "://" + anycastIp + "/v2";

            UrlRequest request = new UrlRequest(UrlMethod.GET, url, header, params, null,
                    Consts.HTTP_DNS_PARSE_CONNECTION, Consts.HTTP_DNS_PARSE_SOCKET)
                    .setResolveDnsResult(new ResolveDnsResult(true, null, Consts.DNS_SERVICE_HOST, anycastIp));

            UrlResponse response = FetchUrl.fetchUrl(request);

            // The body is decoded with the platform default charset.
            String data = new String(response.content);

            HttpDnsResponse dnsResponse = new HttpDnsResponse(data);


            // A reply with no address that passes the IPv4 filter gives null.
            if (dnsResponse.addrs == null || dnsResponse.addrs.size() <= 0) {
                return null;
            }

            // check domain
            if (!TextUtils.isEmpty(dnsResponse.domain) && !TextUtils.equals(domain, dnsResponse.domain)) {
                return null;
            }

            Logging.detail("======>>> HttpDnsResponse : " + dnsResponse.addrs);

            // Shuffled in place, so the first address varies from one fetch to the next.
            Collections.shuffle(dnsResponse.addrs);
            return dnsResponse;
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        return null;
    }

    final static class HttpDnsResponse {

        int ttl;
        String domain;
        final ArrayList<String> addrs;

        private HttpDnsResponse(String data) throws JSONException {
            try {
                // A reply whose top-level value is not a JSON object raises ClassCastException,
                // which becomes a JSONException.
                JSONObject object = (JSONObject) new JSONTokener(data).nextValue();
                this.domain = object.optString("domain");
                // A missing ttl becomes 0.
                this.ttl = object.optInt("ttl");
                this.addrs = new ArrayList<>();

                // If "addrs" is absent, array is null and array.length() throws; the exception is
                // rethrown as a JSONException, and fetchHostAddress then returns null.
                JSONArray array = object.optJSONArray("addrs");
                for (int i = 0; i < array.length(); ++i) {
                    String ip = array.getString(i);
                    // 如果不是ipv4的
                    if (TextUtils.isEmpty(ip) || 3 != ip.replaceAll("\\d", "").length()) {
                        continue;
                    }
                    addrs.add(ip);
                }
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            } catch (Exception e) {
                throw new JSONException(e.getMessage());
            }
        }
    }
}
