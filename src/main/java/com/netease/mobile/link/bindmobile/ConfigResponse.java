/*
 * Turns the config reply into flags, a country code list and per-carrier entries. parse first
 * reads the scalar fields. If the reply has a country_codes object, it takes the country codes
 * from it and writes them, with their hash, to LinkConfigStore. If the reply has no country_codes
 * object, it rebuilds them from what an earlier reply stored. A yd_config object, if present, is
 * read through parseYdEntry for three fixed carrier keys.
 */
package com.netease.mobile.link.bindmobile;

import android.text.TextUtils;

import com.netease.mobile.link.store.LinkConfigStore;
import com.netease.mobile.link.network.base.BaseResponse;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.TextPair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigResponse extends BaseResponse<ConfigResponse> {

    public int code;

    public String message;

    public int useYdSdk;

    public int verifyType;

    public boolean roleUpgrade;

    public boolean allowOversea;

    public ArrayList<TextPair> countryCodes;

    public String countryCodesHash;

    /**
     * Stays null when the reply has no yd_config object. Otherwise it holds only the entries that
     * passed parseYdEntry, keyed by their lookup key.
     */
    public HashMap<String, YdConfigEntry> ydConfig;

    /**
     * Returns null unless the key maps to an object whose title and url are both non-empty.
     * optString yields an empty string for a missing field, so a missing title or url also gives
     * null.
     */
    private static YdConfigEntry parseYdEntry(final String key,
                                              final JSONObject ydConfig) {
        YdConfigEntry retVal = null;
        final JSONObject node = ydConfig.optJSONObject(key);
        if (node != null) {
            final String title = node.optString("title");
            final String url = node.optString("url");
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                retVal = new YdConfigEntry(key, title, url);
            }
        }
        return retVal;
    }

    /**
     * Keeps only entries that are two-element arrays and silently skips the rest. For [86, "x"]
     * the pair gets "86" and "x", since String.valueOf turns any value into text. A null array
     * adds nothing.
     */
    private static void parseCountryCodes(final JSONArray countryCodeNode, final ArrayList<TextPair> countryCodes) {
        if (countryCodeNode != null) {
            for (int i = 0; i < countryCodeNode.length(); ++i) {
                final JSONArray value = countryCodeNode.optJSONArray(i);
                if (value != null && value.length() == 2) {
                    final TextPair pair = new TextPair();
                    pair.first = String.valueOf(value.opt(0));
                    pair.second = String.valueOf(value.opt(1));
                    countryCodes.add(pair);
                }
            }
        }
    }

    public ConfigResponse parse(final JSONObject serverJson) {
        this.code = serverJson.optInt("code");
        this.message = serverJson.optString("msg");
        this.useYdSdk = serverJson.optInt("use_yd_sdk");
        // A missing verify_type defaults to 1, not 0, so isVerifyType2 stays false unless the
        // server sends 2.
        this.verifyType = serverJson.optInt("verify_type", 1);
        // Only the exact value 1 sets these flags; a missing field reads as 0.
        this.roleUpgrade = serverJson.optInt("role_upgrade") == 1;
        this.allowOversea = serverJson.optInt("allow_oversea") == 1;
        this.countryCodes = new ArrayList<TextPair>();
        final JSONObject node = serverJson.optJSONObject("country_codes");
        if (node != null) {
            final JSONArray countryCodeNode = node.optJSONArray("list");
            parseCountryCodes(countryCodeNode, this.countryCodes);
            countryCodesHash = node.optString("hash");
            new LinkConfigStore().putValue("country_codes_hash_key", countryCodesHash);
            // When country_codes has no list, an empty string is stored. A later fallback parse of
            // that string throws JSONException, which nulls both country code fields.
            new LinkConfigStore().putValue("country_codes_key", countryCodeNode != null ? countryCodeNode.toString() : "");
        } else {
            try {
                countryCodesHash = new LinkConfigStore().getValue("country_codes_hash_key");
                final JSONArray countryCodeNode = new JSONArray(new LinkConfigStore().getValue("country_codes_key"));
                parseCountryCodes(countryCodeNode, this.countryCodes);
            } catch (final JSONException e) {
                countryCodesHash = null;
                countryCodes = null;
                Logger2.logThrowable(e);
            }
        }
        final JSONObject ydConfig = serverJson.optJSONObject("yd_config");
        if (ydConfig != null) {
            this.ydConfig = new HashMap<String, YdConfigEntry>();
            final YdConfigEntry telecom = parseYdEntry("china_telecom", ydConfig);
            if (telecom != null) {
                this.ydConfig.put(telecom.key, telecom);
            }
            final YdConfigEntry mobile = parseYdEntry("china_mobile", ydConfig);
            if (mobile != null) {
                this.ydConfig.put(mobile.key, mobile);
            }
            final YdConfigEntry unicom = parseYdEntry("china_unicom", ydConfig);
            if (unicom != null) {
                this.ydConfig.put(unicom.key, unicom);
            }
        }
        return this;
    }

    public boolean isUseYdSdk() {
        return useYdSdk == 1;
    }

    public boolean isVerifyType2() {
        return verifyType == 2;
    }

    public static final class YdConfigEntry {

        public final String key;

        public final String title;

        public final String url;

        public YdConfigEntry(final String key, final String title, final String url) {
            this.key = key;
            this.title = title;
            this.url = url;
        }
    }
}
