// Stand-in for the vivo union SDK's web login record (vivo's SDK, not served).
package com.vivo.unionsdk.login;

public class LoginInfo {
    private final String openid;
    private final String subOpenId;
    private final String vivoToken;

    public LoginInfo(String openid, String subOpenId, String vivoToken) {
        this.openid = openid;
        this.subOpenId = subOpenId;
        this.vivoToken = vivoToken;
    }

    @Override
    public String toString() {
        return "openid=" + openid + ", subOpenId=" + subOpenId + ", vivoToken=" + vivoToken;
    }
}
