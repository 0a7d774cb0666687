// Stand-in for the vivo SDK plugin's account record (vivo's SDK, not served).
package com.vivo.sdkplugin.account;

public class UserInfo {
    private String phone;
    private String subOpenid;
    private String openToken;
    private String vivoToken;
    private String openid;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSubOpenid(String subOpenid) {
        this.subOpenid = subOpenid;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public void setVivoToken(String vivoToken) {
        this.vivoToken = vivoToken;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    @Override
    public String toString() {
        return "phone=" + phone + ", subOpenid=" + subOpenid + ", openToken=" + openToken
                + ", vivoToken=" + vivoToken + ", openid=" + openid;
    }
}
