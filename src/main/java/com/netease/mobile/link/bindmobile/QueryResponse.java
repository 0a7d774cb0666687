/*
 * Plain holder filled field by field by QueryRequest.parseResponse; missing strings arrive as
 * empty and missing numbers as 0.
 */
package com.netease.mobile.link.bindmobile;

import com.netease.mobile.link.network.base.BaseResponse;

public final class QueryResponse extends BaseResponse<QueryResponse> {

    public int code;

    /** 脱敏的绑定手机号 */
    public String maskBoundMobileNum;

    /** 脱敏的历史绑定手机号 */
    public String maskHistoryMobileNum;

    /** 登录方式 */
    public int loginType;

    public int needReverifyBoundMobile;

    public String token;

    /** 用户绑定状态 */
    public int userBindStatus;
}
