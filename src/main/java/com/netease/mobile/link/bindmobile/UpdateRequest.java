/*
 * Builds the update call, which submits one kind of proof chosen by bindType. The constructor
 * captures the login snapshot and derives sub_flow from the BindFlow. Callers then choose the
 * proof with withSmsCode, withYdToken or withFaceToken, or set bindType, smsCode and prevMobileNum
 * directly, before buildParams runs. buildParams sends only the fields tied to the current
 * bindType, and parseResponse fills an UpdateResponse.
 */
package com.netease.mobile.link.bindmobile;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.mobile.link.BindFlow;
import com.netease.mobile.link.network.base.BaseRequest;
import com.netease.mobile.link.http.BasicParam;
import com.netease.mobile.link.http.NameValue;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.LinkSession.LoginSnapshot;
import com.netease.mobile.link.login.RelatedLoginState;

import java.util.ArrayList;

import org.json.JSONObject;

public final class UpdateRequest extends BaseRequest {

    public String mobileNum;

    /** 短信验证码 */
    public String smsCode;

    /** 之前的手机号，为空时不提交 */
    public String prevMobileNum;

    /**
     * 1 运营商认证, 2 手机号加短信验证, 3 历史手机号, 4/5 仅提交短信验证码, 6 登录票据, 7 人脸验证
     */
    public int bindType;

    private String ydToken;

    private String ydBusinessId;

    private String ydAccessToken;

    private String faceToken;

    private final String userId;

    private final String scene;

    private final String token;

    private final String ticket;

    private final boolean ticketMode;

    private final String roleId;

    private final String hostId;

    private String forceUpdateTicket;

    /**
     * Starts from getSubFlowType and is only replaced by resetSubFlow.
     */
    private int subFlow;

    public UpdateRequest(final LoginSnapshot loginSnapshot, final BindFlow scene) {
        super(1, "/api/bind_mobile/v3/client/update");
        this.scene = scene.code;
        // Computed once here, so a later change in RelatedLoginState does not alter sub_flow
        // unless resetSubFlow is called.
        this.subFlow = getSubFlowType(scene);
        userId = loginSnapshot.userId;
        token = loginSnapshot.token;
        ticket = loginSnapshot.ticket;
        ticketMode = loginSnapshot.ticketMode;
        roleId = loginSnapshot.roleId;
        hostId = loginSnapshot.hostId;
        forceUpdateTicket = loginSnapshot.forceUpdateTicket;
    }

    @Override
    public Object parseResponse(final JSONObject serverJson) {
        final UpdateResponse response = new UpdateResponse();
        response.code = serverJson.optInt("code");
        response.message = serverJson.optString("msg");
        response.maskBoundMobileNum = serverJson.optString("mask_bound_mobile_num");
        response.needGuideUpdate = serverJson.optInt("need_guide_update");
        response.verifyType = serverJson.optInt("verify_type");
        response.uniqueHistoryMaskMobileNum = serverJson.optString("unique_history_mask_mobile_num");
        response.updateTicket = serverJson.optString("update_ticket");
        return response;
    }

    @Override
    public ArrayList<NameValue> buildParams() {
        final ArrayList<NameValue> params = new ArrayList<NameValue>();
        params.add(new BasicParam("user_id", userId));
        params.add(new BasicParam("scene", scene));
        params.add(new BasicParam("sub_flow", String.valueOf(subFlow)));
        params.add(new BasicParam("token", token));
        if (!TextUtils.isEmpty(prevMobileNum)) {
            params.add(new BasicParam("prev_mobile_num", prevMobileNum));
        }

        if (!TextUtils.isEmpty(forceUpdateTicket)) {
            params.add(new BasicParam("forceupdate_ticket", forceUpdateTicket));
        }

        params.add(new BasicParam("bind_type", String.valueOf(bindType)));
        if (1 == bindType) {
            params.add(new BasicParam("yd_token", ydToken));
            params.add(new BasicParam("yd_business_id", ydBusinessId));
            params.add(new BasicParam("yd_access_token", ydAccessToken));
        } else if (4 == bindType || 5 == bindType) {
            params.add(new BasicParam("sms_code", smsCode));
        } else if (2 == bindType || 3 == bindType) {
            params.add(new BasicParam("mobile_num", mobileNum));
            params.add(new BasicParam("sms_code", smsCode));
        } else if (6 == bindType && ticketMode) {
            params.add(new BasicParam("ticket", ticket));
        } else if (6 == bindType) {
            params.add(new BasicParam("chl_verify_str", Base64.encodeToString(ticket.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));
        } else if (7 == bindType) {
            params.add(new BasicParam("face_token", faceToken));
        }

        if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(hostId)) {
            params.add(new BasicParam("role_id", roleId));
            params.add(new BasicParam("host_id", hostId));
        }

        return params;
    }

    /**
     * Each with method overwrites bindType, so the last one called decides what buildParams sends.
     * Fields set by an earlier call stay in place but are ignored.
     */
    public UpdateRequest withSmsCode(final String mobileNum,
                                     final String smsCode) {
        this.bindType = 2;
        this.mobileNum = mobileNum;
        this.smsCode = smsCode;
        return this;
    }

    public UpdateRequest withYdToken(final String businessId,
                                     final String ydToken, final String ydAccessToken) {
        this.bindType = 1;
        this.ydBusinessId = businessId;
        this.ydToken = ydToken;
        this.ydAccessToken = ydAccessToken;
        return this;
    }

    public UpdateRequest withFaceToken(final String faceToken) {
        this.bindType = 7;
        this.faceToken = faceToken;
        return this;
    }

    /**
     * Maps the flow to 1, 2 or 3. Update, ForceUpdate and Status give 1 when the ticket is missing
     * and 3 otherwise, and Verify gives 1 or 2 the same way. Status_Verify always gives 2;
     * Verify_Update, Status_Update and RoleUpgrade always give 3; any other flow gives 1.
     */
    private int getSubFlowType(final BindFlow scene) {
        int subFlowType;
        switch (scene) {
        case Status_Verify:
            subFlowType = 2;
            break;
        case Verify:
            if (RelatedLoginState.getInstance().isTicketMissing()) {
                subFlowType = 1;
            } else {
                subFlowType = 2;
            }
            break;
        case Verify_Update:
        case Status_Update:
        case RoleUpgrade:
            subFlowType = 3;
            break;
        case Update:
        case ForceUpdate:
        case Status:
            if (RelatedLoginState.getInstance().isTicketMissing()) {
                subFlowType = 1;
            } else {
                subFlowType = 3;
            }
            break;
        default:
            subFlowType = 1;
            break;
        }
        Logger2.debugMessage("getSubFlowType: " + scene + " " + subFlowType);
        return subFlowType;
    }

    /**
     * Forces sub_flow to 2 whatever the flow gave; it must be called before buildParams to take
     * effect.
     */
    public void resetSubFlow() {
        Logger2.debugMessage("setSubFlowType: " + 2);
        this.subFlow = 2;
    }
}
