/*
 * Builds the update_bound_games call. The constructor fixes the snapshot fields, the scene and the
 * update ticket. smsCode and historyMobileNum are public and must be set before buildParams runs
 * if they are to be sent. The update ticket is sent under the same key, update_ticket, that
 * UpdateRequest reads from its reply.
 */
package com.netease.mobile.link.bindmobile;

import android.text.TextUtils;

import com.netease.mobile.link.network.base.BaseRequest;
import com.netease.mobile.link.http.BasicParam;
import com.netease.mobile.link.http.NameValue;
import com.netease.mobile.link.login.LinkSession.LoginSnapshot;

import java.util.ArrayList;

import org.json.JSONObject;

public final class UpdateBoundGamesRequest extends BaseRequest {

    /**
     * Optional, like historyMobileNum below: when left null or empty it is not sent.
     */
    public String smsCode;

    public String historyMobileNum;

    private final String updateTicket;

    private final String userId;

    private final String token;

    private final String scene;

    private final String roleId;

    private final String hostId;

    public UpdateBoundGamesRequest(final LoginSnapshot loginSnapshot,
                                   final String updateTicket, final String scene) {
        super(1, "/api/bind_mobile/v3/client/update_bound_games");
        this.scene = scene;
        userId = loginSnapshot.userId;
        token = loginSnapshot.token;
        roleId = loginSnapshot.roleId;
        hostId = loginSnapshot.hostId;
        this.updateTicket = updateTicket;
    }

    @Override
    public Object parseResponse(final JSONObject serverJson) {
        return new BindResponse().parse(serverJson);
    }

    @Override
    public ArrayList<NameValue> buildParams() {
        final ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new BasicParam("user_id", userId));
        params.add(new BasicParam("scene", scene));
        params.add(new BasicParam("token", token));
        // Each optional field is checked on its own, so the request can carry an SMS code, a
        // history number, both or neither.
        if (!TextUtils.isEmpty(smsCode)) {
            params.add(new BasicParam("sms_code", smsCode));
        }

        if (!TextUtils.isEmpty(historyMobileNum)) {
            params.add(new BasicParam("history_mobile_num", historyMobileNum));
        }

        if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(hostId)) {
            params.add(new BasicParam("role_id", roleId));
            params.add(new BasicParam("host_id", hostId));
        }

        // update_ticket is added last and unconditionally, unlike the optional fields above.
        params.add(new BasicParam("update_ticket", updateTicket));

        return params;
    }
}
