/*
 * Builds the parameters for the check_bound_mobile call and reads the reply as a BindResponse. The
 * user id, token and role pair come from a login snapshot, and the caller supplies the scene and
 * mobile number.
 */
package com.netease.mobile.link.bindmobile;

import android.text.TextUtils;

import com.netease.mobile.link.network.base.BaseRequest;
import com.netease.mobile.link.http.BasicParam;
import com.netease.mobile.link.http.NameValue;
import com.netease.mobile.link.login.LinkSession.LoginSnapshot;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CheckBoundMobileRequest extends BaseRequest {

    private final String userId;

    private final String scene;

    private final String token;

    private final String mobileNum;

    private final String roleId;

    private final String hostId;

    /**
     * The snapshot values are copied into fields here, so reassigning the snapshot's fields later
     * does not change the params built afterwards.
     */
    public CheckBoundMobileRequest(final LoginSnapshot loginSnapshot, final String scene, final String mobileNum) {
        super(1, "/api/bind_mobile/v3/client/check_bound_mobile");
        userId = loginSnapshot.userId;
        token = loginSnapshot.token;
        roleId = loginSnapshot.roleId;
        hostId = loginSnapshot.hostId;
        this.scene = scene;
        this.mobileNum = mobileNum;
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
        params.add(new BasicParam("mobile_num", mobileNum));
        // role_id and host_id are sent only as a pair: if either is null or empty, neither is
        // added.
        if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(hostId)) {
            params.add(new BasicParam("role_id", roleId));
            params.add(new BasicParam("host_id", hostId));
        }
        return params;
    }
}
