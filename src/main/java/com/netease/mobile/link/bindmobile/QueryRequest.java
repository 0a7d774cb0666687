/*
 * Builds the query_v2 call, whose reply carries masked mobile numbers, a login type, a token and a
 * bind status. parseResponse fills a QueryResponse field by field instead of calling a parse
 * method on it. The login snapshot decides how the ticket is sent and whether the force-update
 * ticket and the role pair go along.
 */
package com.netease.mobile.link.bindmobile;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.mobile.link.network.base.BaseRequest;
import com.netease.mobile.link.http.BasicParam;
import com.netease.mobile.link.http.NameValue;
import com.netease.mobile.link.login.LinkSession.LoginSnapshot;

import java.util.ArrayList;

import org.json.JSONObject;

public final class QueryRequest extends BaseRequest {

    private final String userId;

    private final String scene;

    private final String ticket;

    private final boolean ticketMode;

    private final String roleId;

    private final String hostId;

    private final String forceUpdateTicket;

    public QueryRequest(final LoginSnapshot loginSnapshot, final String scene) {
        super(0, "/api/bind_mobile/v3/client/query_v2");
        this.scene = scene;
        userId = loginSnapshot.userId;
        ticketMode = loginSnapshot.ticketMode;
        ticket = loginSnapshot.ticket;
        roleId = loginSnapshot.roleId;
        hostId = loginSnapshot.hostId;
        forceUpdateTicket = loginSnapshot.forceUpdateTicket;
    }

    @Override
    public Object parseResponse(final JSONObject serverJson) {
        // Through optInt and optString, missing int fields come back as 0 and missing strings as
        // empty, never null.
        final QueryResponse response = new QueryResponse();
        response.code = serverJson.optInt("code");
        response.maskBoundMobileNum = serverJson.optString("mask_bound_mobile_num");
        response.maskHistoryMobileNum = serverJson.optString("mask_history_mobile_num");
        response.loginType = serverJson.optInt("login_type");
        response.needReverifyBoundMobile = serverJson.optInt("need_reverify_bound_mobile");
        response.token = serverJson.optString("token");
        response.userBindStatus = serverJson.optInt("user_bind_status");
        return response;
    }

    @Override
    public ArrayList<NameValue> buildParams() {
        final ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new BasicParam("user_id", userId));
        params.add(new BasicParam("scene", scene));
        // In ticket mode the ticket is sent as is. Otherwise it is Base64-encoded with the
        // URL-safe alphabet and no line breaks, then sent as chl_verify_str. In that case ticket
        // must be non-null, or getBytes throws.
        if (ticketMode) {
            params.add(new BasicParam("ticket", ticket));
        } else {
            final String verifyStr = Base64.encodeToString(ticket.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            params.add(new BasicParam("chl_verify_str", verifyStr));
        }

        // Sent only when non-empty; UpdateRequest follows the same rule.
        if (!TextUtils.isEmpty(forceUpdateTicket)) {
            params.add(new BasicParam("forceupdate_ticket", forceUpdateTicket));
        }

        // Both role_id and host_id must be non-empty for either of them to be sent.
        if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(hostId)) {
            params.add(new BasicParam("role_id", roleId));
            params.add(new BasicParam("host_id", hostId));
        }
        return params;
    }
}
