/*
 * Performs one HTTP exchange over HttpURLConnection: it sets timeouts, method and headers, writes
 * the body if one is given, then reads the status, body and headers into a Response. Each caught
 * failure becomes a RequestException with a code, and the finally block releases the stream and
 * the connection.
 */
package com.netease.mobile.link.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * HTTP 网络请求实现类
 */
public final class UrlConnectionClient extends HttpClientBase {

    /**
     * 用HttpURLConnection实现HTTP请求
     *
     */
    @Override
    protected final HttpTypes.Response doRequest(int method, String url, HashMap<String, String> headers, byte[] postbody, int connectTime, int sockTime) throws HttpTypes.RequestException {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            // The URL already holds the query string built by request(); a malformed URL raises
            // MalformedURLException, an IOException, which gives code 3.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setConnectTimeout(connectTime);
            connection.setReadTimeout(sockTime);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            // 0 and 1 map to GET and POST; any other value leaves the connection's default method,
            // though request() rejects other values before this point.
            if (method == 0)
                connection.setRequestMethod("GET");
            else if (1 == method)
                connection.setRequestMethod("POST");

            if (headers != null && headers.size() > 0) {
                Iterator<String> ite = headers.keySet().iterator();
                while (ite.hasNext()) {
                    String key = ite.next();
                    // addRequestProperty appends rather than replaces, so a header with the same
                    // key adds to the Accept-Charset value set above.
                    connection.addRequestProperty(key, headers.get(key));
                }
            }

            if (postbody != null) {
                // Output must be enabled before getOutputStream, and this happens only when a body
                // exists, so a GET never opens an output stream.
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(postbody);
                wr.close();
            }

            HttpTypes.Response resp = new HttpTypes.Response();
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line; -1 means the reply was not valid HTTP.
            resp.statusCode = connection.getResponseCode();
            if (resp.statusCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // getInputStream throws for error statuses such as 404, so the error stream is read
            // instead and an error reply still returns its body; that stream may be null, which
            // leaves body null.
            try {
                is = connection.getInputStream();
            } catch (IOException ex) {
                is = connection.getErrorStream();
            }
            if (is != null) {
                resp.body = HttpUtils.readFully(is);
            }
            resp.headers = new HashMap<String, String>();
            // getHeaderField(key) returns only the last value of a repeated header, so a header
            // with several values keeps just one here.
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                resp.headers.put(field.getKey(), connection.getHeaderField(field.getKey()));
            }
            return resp;
        } catch (SSLException ex) {
            // A TLS failure gets code 6 when the device clock is within six hours of network time
            // and code 8 otherwise.
            if (HttpUtils.isTimeValid()) {
                throw new HttpTypes.RequestException(6, ex.getMessage());
            } else {
                throw new HttpTypes.RequestException(8, ex.getMessage());
            }
        } catch (UnsupportedEncodingException ex) {
            throw new HttpTypes.RequestException(1, ex.getMessage());
        } catch (ProtocolException ex) {
            throw new HttpTypes.RequestException(4, ex.getMessage());
        } catch (IllegalAccessError ex) {
            throw new HttpTypes.RequestException(3, ex.getMessage());
        } catch (IllegalStateException ex) {
            throw new HttpTypes.RequestException(2, ex.getMessage());
        } catch (NullPointerException ex) {
            throw new HttpTypes.RequestException(9, ex.getMessage());
        } catch (IOException ex) {
            throw new HttpTypes.RequestException(3, ex.getMessage());
        } finally {
            // Errors while closing are ignored so that disconnect still runs and the result or the
            // original exception is kept.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
