/*
 * Builds the send_sms call for a mobile number and reads the reply as a BindResponse. It combines
 * the caller's scene, number and two integer type codes with the user id, token and role pair
 * taken from a login snapshot.
 */
package com.netease.mobile.link.bindmobile;

import android.text.TextUtils;

import com.netease.mobile.link.network.base.BaseRequest;
import com.netease.mobile.link.http.BasicParam;
import com.netease.mobile.link.http.NameValue;
import com.netease.mobile.link.login.LinkSession.LoginSnapshot;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SendSmsRequest extends BaseRequest {

    private final String userId;

    private final String token;

    private final String scene;

    private final String mobileNum;

    private final int sendType;

    private final int useType;

    private final String roleId;

    private final String hostId;

    /**
     * sendType and useType are later sent as decimal strings exactly as given; nothing here checks
     * their range.
     */
    public SendSmsRequest(final LoginSnapshot loginSnapshot,
                          final String scene,
                          final String mobileNum, int sendType, int useType) {
        super(1, "/api/bind_mobile/v3/client/send_sms");
        this.scene = scene;
        this.mobileNum = mobileNum;
        this.sendType = sendType;
        this.useType = useType;
        userId = loginSnapshot.userId;
        token = loginSnapshot.token;
        roleId = loginSnapshot.roleId;
        hostId = loginSnapshot.hostId;
    }

    @Override
    public Object parseResponse(final JSONObject serverJson) {
        return new BindResponse().parse(serverJson);
    }

    @Override
    public ArrayList<NameValue> buildParams() {
        final ArrayList<NameValue> params = new ArrayList<NameValue>();
		// These four base fields, and the two type codes below, are always added to the list,
		// whatever their values.
		params.add(new BasicParam("user_id", userId));
		params.add(new BasicParam("scene", scene));
        params.add(new BasicParam("mobile_num", mobileNum));
        params.add(new BasicParam("token", token));
        params.add(new BasicParam("send_type", sendType + ""));
        params.add(new BasicParam("use_type", useType + ""));
        // The role pair is added only when both values are non-empty.
        if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(hostId)) {
            params.add(new BasicParam("role_id", roleId));
            params.add(new BasicParam("host_id", hostId));
        }

        return params;
    }
}
