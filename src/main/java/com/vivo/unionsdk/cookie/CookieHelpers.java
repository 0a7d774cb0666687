/*
 * Bridges login data between WebView pages and the app through the platform CookieManager; the
 * class keeps no state of its own. updateLoginCookies reads the token and openid cookies from a
 * page's cookie string and adds device ids, model and elapsed time to them. buildCookieMap signs
 * that map, and setCookies writes each entry back as its own "name=value;path=/;" cookie.
 * setCommonCookies runs that update first and then adds platform, package, channel and SDK fields,
 * always under the fixed parent domain. getLoginInfo and getUserInfo parse the same cookie string
 * through parseCookies to fill result objects.
 */
package com.vivo.unionsdk.cookie;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.UserInfo;
import com.vivo.unionsdk.StringHelpers;
import com.vivo.unionsdk.channel.ChannelInfo;
import com.vivo.unionsdk.deviceid.DeviceIds;
import com.vivo.unionsdk.login.LoginInfo;
import com.vivo.unionsdk.open.IdInfo;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述：store some cookie information of vivo web.</p>
 */
public class CookieHelpers {
    private final static String TAG = "CookieHelpers";

    /**
     * Names of incoming cookies. They are compared with the trimmed cookie name, while the value
     * is taken untrimmed.
     */
    private static final String KEY_VIVO_TOKEN = "vivo_account_cookie_iqoo_vivotoken";
    private static final String KEY_OPENID = "vivo_account_cookie_iqoo_openid";


    /**
     * Keys written by this class; PKEY_R carries the token that buildCookieMap receives.
     */
    private static final String PKEY_R = "vvc_r";
    /**
     * model: 设备model
     */
    private static final String PKEY_MODEL = "vvc_model";
    /**
     * av: android version
     */
    private static final String PKEY_AV = "vvc_av";
    /**
     * an: android name
     */
    private static final String PKEY_AN = "vvc_an";
    /**
     * pn: Package name
     */
    private static final String PKEY_PN = "vvc_pn";
    /**
     * e: Elapsed time(時長)
     */
    private static final String PKEY_EPT = "vvc_elapsedtime";

    private static final String PKEY_OPENID = "vvc_openid";

    private static final String PKEY_ORIGIN = "vvc_origin";

    private static final String PKEY_IMEI = "vvc_imei";

    private static final String PKEY_SDK_VERSION = "vvc_sdkversion";

    private static final String PKEY_CHANNEL_INFO = "vvc_channel_info";

    private static final String PKEY_IS_VIVO = "vvc_is_vivo";

    private static final String PKEY_SDK_SUPPORT = "vvc_sdk_support";


    /**
     * Returns false when the context is null, the URL fails UrlValidator or no cookie exists for
     * it. Otherwise it writes the signed map and returns true, even if neither login cookie was
     * found, in which case token and openid go out as empty strings.
     */
    public static boolean updateLoginCookies(Context context, String url) {
        boolean result = false;
        if (context == null || !UrlValidator.isValid(url)) {
            return result;
        }
        String curCookie = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(curCookie)) {
            return result;
        }
        // Each ";" part is split on "=". A value that itself holds "=" gives more than two pieces
        // and is skipped. For "a=b; c=d" the second key " c" is trimmed to "c", and a repeated
        // name keeps its last value.
        String[] cookies = curCookie.split(";");
        String vivoToken = "";
        String openid = "";
        for (String cookie : cookies) {
            if (!TextUtils.isEmpty(cookie)) {
                String[] keyValues = cookie.split("=");
                if (keyValues.length == 2) {
                    if (TextUtils.equals(keyValues[0].trim(), KEY_VIVO_TOKEN)) {
                        vivoToken = keyValues[1];
                    } else if (TextUtils.equals(keyValues[0].trim(), KEY_OPENID)) {
                        openid = keyValues[1];
                    }
                }
            }
        }
        // A URL containing the parent domain is replaced by that domain, so the cookies are stored
        // for the domain rather than only for this page URL.
        String saveUrl = url;
        if (url.contains(".vivo.com.cn")) {
            saveUrl = ".vivo.com.cn";
        }
        HashMap<String, String> cookieMap = buildCookieMap(context, vivoToken, openid);
        setCookies(saveUrl, cookieMap);
        result = true;
        return result;
    }


    /**
     * 给vivo open h5页面设置cookie。vivo
     * open有公共的cookie值，这里设置这些值
     */
    public static void setCommonCookies(Context context, String url) {
        if (context == null || !UrlValidator.isValid(url)) {
            return;
        }
        Map<String, String> cookies = new HashMap<>();
        // On success the login map has already been written, possibly under the page URL, and the
        // map here starts empty, so only the fields below are added under the parent domain. On
        // failure an unsigned-login map with empty token and openid is built and written together
        // with them.
        boolean updateResult = updateLoginCookies(context, url);
        if (!updateResult) {
            cookies = buildCookieMap(context, null, null);
        }
        cookies.put(PKEY_AV, String.valueOf(Build.VERSION.SDK_INT));
        cookies.put(PKEY_AN, Build.VERSION.RELEASE);
        cookies.put(PKEY_PN, context.getPackageName());
        // A packageName query parameter in the URL overrides the app's own package name for
        // PKEY_PN. The contains check avoids parsing URLs that cannot hold it.
        if (!TextUtils.isEmpty(url) && url.contains("packageName")) {
            Map<String, String> query = UrlHelpers.getUriQueryMap(url);
            if (query != null && query.containsKey("packageName")) {
                cookies.put(PKEY_PN, query.get("packageName"));
            }
        }
        cookies.put(PKEY_ORIGIN, String.valueOf(0));
        cookies.put(PKEY_SDK_VERSION, Helpers.formatPackageVersion(context));
        String channelName = ChannelInfo.getInstance().getChannel();
        cookies.put(PKEY_CHANNEL_INFO, channelName);
        String isVivo = Helpers.isVivoMobile() ? "1" : "0";
        cookies.put(PKEY_IS_VIVO, isVivo);
        cookies.put(PKEY_SDK_SUPPORT, "1");
        setCookies(".vivo.com.cn", cookies);
    }


    /**
     * Missing cookies leave the matching LoginInfo fields null, since map.get returns null for
     * absent keys.
     */
    public static LoginInfo getLoginInfo(String url) {
        Map<String, String> map = parseCookies(url);
        String openid = map.get(KEY_OPENID);
        String userOpenId = map.get("vvf_subopenid");
        String vivoToken = map.get(KEY_VIVO_TOKEN);
        LoginInfo info = new LoginInfo(openid, userOpenId, vivoToken);
        return info;
    }


    /**
     * The original openid is set only when it differs from the sub openid. When both are equal,
     * including both absent, UserInfo keeps its default.
     */
    public static UserInfo getUserInfo(String url) {
        Map<String, String> map = parseCookies(url);
        String vivoToken = map.get(KEY_VIVO_TOKEN);
        String openToken = map.get("vvf_opentoken");
        String openId = map.get("vvf_subopenid");
        String phone = map.get("vvf_phone");
        String originOpenId = map.get(KEY_OPENID);
        LOG.d(TAG, "openid:" + openId + "  phone:" + phone);

        UserInfo curUserInfo =  new UserInfo();
        curUserInfo.setPhone(phone);
        curUserInfo.setSubOpenid(openId);
        curUserInfo.setOpenToken(openToken);
        curUserInfo.setVivoToken(vivoToken);
        if (!TextUtils.equals(originOpenId, openId)) {
            curUserInfo.setOpenid(originOpenId);
        }
        return curUserInfo;
    }

    /**
     * 构造cookie的值
     *
     * @param context     上下文
     * @param token       token
     * @param openid      openid
     * @return 返回构造好的Map对象
     */
    private static HashMap<String, String> buildCookieMap(Context context, String token, String openid) {
        // Order matters here, because the signature is computed over whatever the map holds when
        // CookieSigner.sign runs.
        HashMap<String, String> result = new HashMap<>();
        putDeviceIds(result, context);
        result.put(PKEY_MODEL, StringHelpers.nonNull(Device.getProductName()));
        result.put(PKEY_OPENID, StringHelpers.nonNull(openid));
        result.put(PKEY_R, StringHelpers.nonNull(token));
        // Milliseconds since boot, counted by SystemClock.elapsedRealtime.
        String e = String.valueOf(SystemClock.elapsedRealtime());
        result.put(PKEY_EPT, StringHelpers.nonNull(e));
        // vvc_s covers only the entries placed above. Fields that setCommonCookies adds afterwards
        // are not part of the signed input.
        String s = CookieSigner.sign(context, result);
        result.put("vvc_s", s);
        return result;
    }

    /**
     * Reads the cookies stored for the given url and returns them as a
     * name-to-value map, or an empty map if none found.
     */
    private static Map<String, String> parseCookies(String url) {
        String curCookie = CookieManager.getInstance().getCookie(url);
        Map<String, String> cookies = new HashMap<>();
        if (TextUtils.isEmpty(curCookie)) {
            return cookies;
        }
        // Same split rules as updateLoginCookies: the key is trimmed, the value is not, pairs
        // whose value contains "=" are dropped, and a later duplicate name overwrites an earlier
        // one.
        String[] curCookies = curCookie.split(";");
        for (String cookie : curCookies) {
            if (!TextUtils.isEmpty(cookie)) {
                String[] keyValues = cookie.split("=");
                if (keyValues.length == 2) {
                    cookies.put(keyValues[0].trim(), keyValues[1]);
                }
            }
        }
        return cookies;
    }

    /**
     * 获取id
     */
    private static void putDeviceIds(HashMap<String, String> result, Context context) {
        // From API 28 the two id keys are always present, empty when unavailable. vvc_oaid is
        // filled only when the returned IdInfo is a DeviceIds. Below API 28 neither key is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            IdInfo idInfo = Device.getDeviceAvalidIds(context);
            if (idInfo != null) {
                if (idInfo instanceof DeviceIds) {
                    DeviceIds ids = (DeviceIds) idInfo;
                    result.put("vvc_oaid", StringHelpers.nonNull(ids.getOaid()));
                } else {
                    result.put("vvc_oaid", "");
                }
                result.put("vvc_vaid", StringHelpers.nonNull(idInfo.getVaid()));
            } else {
                // 未获取到，则无效
                result.put("vvc_oaid", "");
                result.put("vvc_vaid", "");
            }
        }
        // IMEI is added only when the default SharedPreferences flag for login is true and the API
        // level is below 29.
        if (null != context
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.vivo.unionsdk.IS_LOGIN", false)) { // 登录后上传imei
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                result.put(PKEY_IMEI, StringHelpers.nonNull(Device.getImei(context)));
            }
        }
    }

    /**
     * Nothing is written for a null URL or a null or empty map. setAcceptCookie(true) enables
     * cookies before each entry is set by a separate setCookie call with path "/"; values are not
     * encoded.
     */
    private static void setCookies(String url, Map<String, String> cookies) {
        if (url != null && cookies != null && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                String contentCookie = entry.getKey() + "=" + entry.getValue() + ";"
                        + "path=/;";
                cookieManager.setCookie(url, contentCookie);
            }
        }
    }

    /**
     * 清除所有的cookie
     */
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies and flush exist only from API 21. The older call is kept for earlier
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * 获取当前的cookie值
     */
    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
