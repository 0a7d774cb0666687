/*
 * Performs one blocking HTTP request described by a UrlRequest and returns the whole response body
 * in memory. The URL is built first: the DNS-resolved URL when there is one, then the query
 * parameters. Next the connection gets the method, timeouts, headers, the Host override and the
 * hostname check, and the body is written. Finally the status code decides between reading the
 * body and throwing.
 */
package com.netease.ntunisdk.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class FetchUrl {

    /**
     * Runs the request and returns the body of a 2xx answer; any other answer or a network error
     * throws IOException. With a ResolveDnsResult the connection goes to its IP while the Host
     * header and the certificate check use its host name.
     */
    public static UrlResponse fetchUrl(UrlRequest request) throws IOException {
        final ResolveDnsResult dns = request.resolveDnsResult;
        // A ResolveDnsResult whose url is null means the request URL already names the IP, so the
        // request URL is used.
        StringBuilder url = new StringBuilder(dns != null && dns.url != null ? dns.url : request.url);
        if (request.params != null) {
            for (KeyValuePair pair : request.params) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(pair.key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.value, "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            conn.setRequestMethod(request.method.name());
            conn.setConnectTimeout(request.connTimeout);
            conn.setReadTimeout(request.soTimeout);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (dns != null) {
                conn.setRequestProperty("Host", dns.host);
                if (dns.https && conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // The certificate is checked against the real host name, because the
                            // URL's host is the IP and would not match it.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(dns.host, session);
                        }
                    });
                }
            }
            if (request.body != null) {
                conn.setDoOutput(true);
                // The body must be written before getResponseCode, which sends the request.
                conn.getOutputStream().write(request.body);
            }
            int code = conn.getResponseCode();
            // Integer division keeps only the hundreds digit: 204 gives 2 and passes, while 301
            // gives 3 and throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new UrlResponse(out.toByteArray());
        } finally {
            // Runs both on success and when any exception is thrown, including the non-2xx
            // IOException.
            conn.disconnect();
        }
    }
}
