package com.netease.mobile.link.http;

import android.text.TextUtils;

import com.netease.mobile.link.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * HTTP网络请求抽象类
 */
public abstract class HttpClientBase {

    /**
     * 执行HTTP请求
     *
     * @param method 请求类型
     *
     * @param host 请求地址
     *
     * @param headers 请求头字段
     *
     * @param queryParam 请求uri参数
     *
     * @param postParam Post请求参数
     *
     * @param connectTime 连接超时时间
     *
     * @param readTimeout 结果超时时间
     *
     * @return 请求结果
     *
     * @throws HttpTypes.RequestException
     */
    public final HttpTypes.Response request(int method, String host, HashMap<String, String> headers, ArrayList<NameValue> queryParam, ArrayList<NameValue> postParam, int connectTime, int readTimeout) throws HttpTypes.RequestException {
        // A null or empty host is code 4, the same code as a protocol error.
        if (TextUtils.isEmpty(host)) {
            throw new HttpTypes.RequestException(4, "the host is null!!!");
        }

        byte[] postBody = null;
        StringBuilder urlBuilder = new StringBuilder(host);
        // 1 is POST: queryParam goes in the URL and postParam becomes the form-encoded body.
        if (method == 1) {
            final String query = HttpUtils.buildQuery(queryParam);
            if (!TextUtils.isEmpty(query)) {
                // Adds '&' if the host already has a query string.
                urlBuilder.append(host.contains("?") ? '&' : '?');
                urlBuilder.append(query);
            }

            // 如果BodyParam存在
            if (postParam != null && postParam.size() > 0) {
                try {
                    final String body = HttpUtils.buildQueryEncoded(postParam, "UTF-8");
                    postBody = body.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new HttpTypes.RequestException(1, e.getMessage());
                }
            }
        } else if (method == 0) {
            // 0 is GET: all parameters go in the URL, joined in a new list so the caller's lists
            // stay as they were; either list may be null.
            ArrayList<NameValue> params = postParam == null ? new ArrayList<NameValue>() : new ArrayList<NameValue>(postParam);
            if (queryParam != null) {
                params.addAll(queryParam);
            }
            final String query = HttpUtils.buildQuery(params);
            if (!TextUtils.isEmpty(query)) {
                urlBuilder.append(host.contains("?") ? '&' : '?');
                urlBuilder.append(query);
            }
        } else {
            // Code 5 for any method other than 0 or 1.
            throw new HttpTypes.RequestException(5, method + " is not a valid request method");
        }

        host = urlBuilder.toString();
        // 发送请求
        final HttpTypes.Response response = doRequest(method, host, headers, postBody, connectTime, readTimeout);
        // The log rebuilds the full request as URL plus body with the matching separator, followed
        // by status and response body, decoded with the platform charset.
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append(host);
        /**
         * queryParam和postParam参数拼接为一个整string, 打印日志
         */
        if(host.contains("?")) {
            String str = "";
            if(postBody != null) {
                str = "&" + new String(postBody);
            }
            sb.append(str);
            sb.append("\n");
            sb.append(response.statusCode);
            sb.append(" : ");
            sb.append(response.body != null ? new String(response.body) : "null");
            sb.append("\n\n");
        } else {
            String str = "";
            if(postBody != null) {
                str = "?" + new String(postBody);
            }
            sb.append(str);
            sb.append("\n");
            sb.append(response.statusCode);
            sb.append(" : ");
            sb.append(response.body != null ? new String(response.body) : "null");
            sb.append("\n\n");
        }
        Logger2.debugTagged("QA", sb.toString());
        return response;
    }

    /**
     * 执行HTTP请求抽象函数
     *
     * @param method 请求类型
     *
     * @param host 请求地址
     *
     * @param headers 请求头字段
     *
     * @param postbody 请求参数
     *
     * @param connect 连接超时时间
     *
     * @param socket 结果超时时间
     *
     * @return 请求结果
     *
     * @throws HttpTypes.RequestException
     */
    protected abstract HttpTypes.Response doRequest(int method, String host, HashMap<String, String> headers, byte[] postbody, int connect, int socket) throws HttpTypes.RequestException;
}
