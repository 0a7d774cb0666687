// Stand-in for the share SDK's WeChat platform (the maker's, not available here): it keeps the
// last request and response WeChat sent back; a response with errCode 0 is a finished share.
package com.netease.ntsharesdk.platform;

import com.netease.ntsharesdk.Platform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class Weixin {
    private static final Weixin inst = new Weixin();
    public BaseReq request;
    public BaseResp response;

    public static Weixin getInst() {
        return inst;
    }

    public void handleRequest(BaseReq req) {
        request = req;
        Platform.dLog("weixin request type " + req.getType());
    }

    public void handleResponse(BaseResp resp) {
        response = resp;
        Platform.dLog("weixin share " + (resp.errCode == BaseResp.ErrCode.ERR_OK ? "done" : "failed: " + resp.errCode));
    }
}
