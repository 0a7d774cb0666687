/*
 * Holds a guide-check response read from a JSON object and classifies its guide type. parse copies
 * each field with the opt getters, so a missing key leaves an empty string, 0 or 0L instead of
 * throwing.
 */
package com.netease.mobile.link.relatelogin;

import org.json.JSONObject;

public class CheckGuideResp {

    public String id;

    public int loginType;

    /**
     * 强制引导：1， 非强制引导：2，不引导：0, 引导关联手机：3
     */
    public int guideType;
    /**
     * 引导时长
     */
    public int skipTime;

    /**
     * 引导内容
     */
    public String guideText;

    /**
     * 展示关联手机号引导内容
     */
    public String guideSwitchText;
    public long guideTimeStamp;

    /**
     * obj must be non-null; each field is read on its own, so a partial object still yields a full
     * response with defaults.
     */
    public static CheckGuideResp parse(JSONObject obj) {
        CheckGuideResp resp = new CheckGuideResp();
        resp.id = obj.optString("id");
        resp.loginType = obj.optInt("login_type");
        resp.guideType = obj.optInt("guide_type");
        resp.skipTime = obj.optInt("skip_time");
        resp.guideText = obj.optString("guide_text");
        resp.guideSwitchText = obj.optString("guide_switch_text");
        resp.guideTimeStamp = obj.optLong("guide_timestamp");
        return resp;
    }

    public boolean isForceGuide() {
        return guideType == 1;
    }

    public boolean isNonForceGuide() {
        return guideType == 2;
    }

    public boolean isGuideSwitch() {
        return guideType == 3;
    }

    public boolean isNonGuide() {
        // Any guide type other than 1, 2 or 3 counts as no guide, so an unknown value such as 5
        // behaves like 0.
        return !isForceGuide() && !isNonForceGuide() && !isGuideSwitch();
    }
}
