/*
 * Holder filled by UpdateRequest.parseResponse, with empty strings and zeros for fields the reply
 * lacks.
 */
package com.netease.mobile.link.bindmobile;

import com.netease.mobile.link.network.base.BaseResponse;

public final class UpdateResponse extends BaseResponse<UpdateResponse> {

    public int code;

    public String message;

    public String maskBoundMobileNum;

    public int needGuideUpdate;

    public int verifyType;

    public String uniqueHistoryMaskMobileNum;

    public String updateTicket;
}
