/*
 * Fetches the list of anycast server addresses and picks one. fetchAnycastIp GETs the given config
 * URL and Base64-decodes the body. It reads the "mainland" array from the resulting JSON and
 * returns one entry chosen at random, or null when the list is empty or any step throws.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsServer {
    public String fetchAnycastIp(String configUrl) {

        try {
            UrlRequest request = new UrlRequest(UrlMethod.GET, configUrl, null, null,
                    null, Consts.HTTP_DNS_PARSE_CONNECTION, Consts.HTTP_DNS_PARSE_SOCKET);

            UrlResponse response = FetchUrl.fetchUrl(request);
            String base64 = new String(response.content);

            AnycastListResponse anycastListResponse = new AnycastListResponse(base64);
            List<String> ips = anycastListResponse.ips;

            if (ips == null || ips.size() <= 0) {
                return null;
            }

            // nextInt(size) gives an index from 0 to size-1, so with three addresses each is
            // chosen with probability one third.
            return ips.get(new Random().nextInt(ips.size()));
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }

        return null;
    }

    final static class AnycastListResponse {

        List<String> ips;

        private final String mainlandKey = "mainland";
        private final String overseaKey = "oversea";

        public AnycastListResponse(String base64) throws JSONException {
            // The body is Base64 text of a JSON object; a missing "mainland" array makes
            // getJSONArray throw, and fetchAnycastIp then returns null.
            String rawIps = new String(Base64.decode(base64, Base64.DEFAULT));
            JSONObject json = new JSONObject(rawIps);
            JSONArray ips = json.getJSONArray(mainlandKey);

            this.ips = new ArrayList<>(ips.length());

            for (int i = 0; i < ips.length(); ++i) {
                String ip = ips.getString(i);
                // Entries are added as strings without any format check.
                this.ips.add(ip);
            }
        }
    }
}
