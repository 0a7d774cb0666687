// Stand-in for the UniSDK host's order (the maker's SDK, not available here): what the game pays
// for, and the status the channel answers with (2 paid, 3 error, 11 cancelled).
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
    private final String productId;
    private String orderId = "";
    private String orderEtc = "";
    private int orderStatus = 0;
    private String orderErrReason = "";
    private final Map<String, String> sdkPids = new HashMap<>();

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    /** Product ids per channel, where a channel names its products apart from the game. */
    public Map<String, String> getSdkPids() {
        return sdkPids;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }
}
