/*
 * Test implementation of the related-login handler. Each method that takes a callback answers it
 * synchronously with fixed values and makes no network call, and the sync method does nothing.
 */
package com.netease.mobile.link.relatelogin;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubRelatedLoginHandler implements RelatedLoginHandler {
    @Override
    public UserConfig getUserConfig() {
        // Mobile related login, status updates and guiding are allowed, and related login itself
        // is reported as disabled.
        return new UserConfig(true, true, true, false);
    }

    @Override
    public void updateRelatedLoginStatus(boolean rlStatus, String operationFrom, Activity activity, RelatedLoginCallback callback) {
        // Reports an unknown status whatever rlStatus was requested.
        callback.onSuccess(new UpdateRlStatusResp(UpdateRlStatusResp.STATUS_UNKNOWN));
    }

    @Override
    public void openMobileDisabledPage(String operationFrom, RelatedLoginCallback callback) {
        // Succeeds at once with a fixed token string and opens no page.
        callback.onSuccess("test_face_token");
    }

    @Override
    public void checkGuideInLogin(final RelatedLoginCallback callback) {
        try {
            // The literal has guide_type 2, so callers get a non-forced guide with a skip time of
            // 3.
            callback.onSuccess(CheckGuideResp.parse(new JSONObject("{\n" +
                    "    \"guide_text\": \"关联手机可提升账号安全性，下次<b>可用该手机号登录本账号</b>。111测试用\",\n" +
                    "    \"guide_switch_text\": \"您已关联以下手机号，开启关联登录后<b>可使用手机号登录该账号</b>。111测试用\",\n" +
                    "    \"guide_type\": 2,\n" +
                    "    \"id\": \"id\",\n" +
                    "    \"login_type\": 1,\n" +
                    "    \"skip_time\": 3,\n" +
                    "    \"guide_timestamp\": 333333\n" +
                    "}")));
        } catch (JSONException e) {
            // The literal is constant, so this can only fire if the literal is edited into invalid
            // JSON; it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void syncUserRelatedLoginInfo() {

    }
}
