/*
 * Immutable result of a status update, holding an int such as -1 for unknown, 1 for enabled or 0
 * for disabled.
 */
package com.netease.mobile.link.relatelogin;

public class UpdateRlStatusResp {

    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_ENABLED = 1;
    public static final int STATUS_DISABLED = 0;

    public final int rlStatus;

    public UpdateRlStatusResp(int status) {
        this.rlStatus = status;
    }
}
