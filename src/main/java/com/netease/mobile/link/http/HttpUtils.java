/*
 * Helpers for the HTTP client: they build URL-encoded parameter strings, read a response stream
 * into memory, and check the device clock against a network time server so that TLS failures can
 * be told apart from clock skew. buildQuery wraps buildQueryEncoded with UTF-8, and isTimeValid
 * relies on fetchNtpTime.
 */
package com.netease.mobile.link.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * HTTP网络请求工具类
 */
public final class HttpUtils {

    /**
     * 查询请求生成
     *
     * @param params 请求参数(NameValue)
     *
     * @return 请求String
     */
    public static String buildQuery(ArrayList<NameValue> params) {
        // Null or empty input gives null rather than an empty string; callers test the result with
        // TextUtils.isEmpty.
        if (params == null || params.isEmpty()) {
            return null;
        }

        try {
            return buildQueryEncoded(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 查询请求生成
     *
     * @param params 请求参数(NameValue)
     *
     * @param enc 请求参数编码方式
     *
     * @return 编码后的请求参数String
     */
    static String buildQueryEncoded(ArrayList<NameValue> params, String enc) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Pairs are joined in list order with '&' and each name and value is percent-encoded, so
        // [a=1, b=x y] gives a=1&b=x+y.
        for (int i = 0; i < params.size(); i++) {
            NameValue param = params.get(i);
            if (i != 0) {
                sb.append("&");
            }
            // A pair with a null name or value writes no text of its own.
            if (param.getName() != null && param.getValue() != null) {
                sb.append(URLEncoder.encode(param.getName(), enc));
                sb.append("=");
                sb.append(URLEncoder.encode(param.getValue(), enc));
            }
        }
        return sb.toString();
    }

    /**
     * 本地时间端校验
     * 获取ntp时间服务器的时间与本地系统calendar的时间对比
     *
     * @return 本地系统时间与ntp时间相差是否小于六个小时
     */
    static boolean isTimeValid() {
        try {
            Calendar c = Calendar.getInstance();
            // 6 * 3600000 ms is six hours; a clock within that window of the server time counts as
            // valid.
            if (Math.abs(fetchNtpTime() - c.getTimeInMillis()) < 6 * 3600000) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any failure counts as a valid clock, so a lookup error never reports skew.
            return true;
        }
    }

    /**
     * 读取输入流的全部数据
     *
     * @param is 输入流
     *
     * @return 读取到的字节数组
     */
    static byte[] readFully(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[16 * 1024];

        int nRead = 0;
        // Reads 16 KiB at a time until end of stream; the stream is left open for the caller to
        // close.
        while ((nRead = is.read(data, 0, data.length)) != -1) {
            bos.write(data, 0, nRead);
        }
        bos.flush();
        return bos.toByteArray();
    }


    /**
     * 获取ntp时间服务器的时间
     *
     * @return ntp服务器时间，获取失败时返回本地系统时间
     */
    private static long fetchNtpTime() {
        try {
            return new NtpClient().queryServerTime("ntp1.aliyun.com");
        } catch (Exception e) {
            // On failure the local time is returned, which makes the difference in isTimeValid
            // about zero, so the clock is taken as valid.
            return Calendar.getInstance().getTimeInMillis();
        }
    }
}
