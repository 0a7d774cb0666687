/*
 * Reads the common code and msg fields of a server reply; CheckBoundMobileRequest, SendSmsRequest
 * and UpdateBoundGamesRequest all parse their replies with it.
 */
package com.netease.mobile.link.bindmobile;

import com.netease.mobile.link.network.base.BaseResponse;

import org.json.JSONObject;

public final class BindResponse extends BaseResponse<BindResponse> {

    public int code;

    public String message;

    public BindResponse parse(final JSONObject serverJson) {
        this.code = serverJson.optInt("code");
        this.message = serverJson.optString("msg");
        return this;
    }
}
