/*
 * Requests the bind_mobile client config and passes the reply to ConfigResponse, which parses it
 * and keeps the country code list in LinkConfigStore.
 */
package com.netease.mobile.link.bindmobile;

import android.text.TextUtils;

import com.netease.mobile.link.network.base.BaseRequest;
import com.netease.mobile.link.http.BasicParam;
import com.netease.mobile.link.http.NameValue;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ConfigRequest extends BaseRequest {

    private final String countryCodesHash;

    public ConfigRequest(final String countryCodesHash) {
        super(0, "/api/bind_mobile/v3/client/config");
        this.countryCodesHash = countryCodesHash;
    }

    @Override
    public Object parseResponse(JSONObject serverJson) {
        return new ConfigResponse().parse(serverJson);
    }

    @Override
    public ArrayList<NameValue> buildParams() {
        final ArrayList<NameValue> params = new ArrayList<NameValue>();
        // A null or empty hash leaves the list empty, so the request then carries no parameters at
        // all.
        if (!TextUtils.isEmpty(countryCodesHash)) {
            params.add(new BasicParam("country_codes_hash", countryCodesHash));
        }
        return params;
    }
}
