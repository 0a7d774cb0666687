package com.netease.mobile.link;

/**
 * The flow a screen belongs to; code is the scene sent to the server, and the flows derived from
 * a scene share its code.
 */
public enum BindFlow {
    /**
     * Several constants share a code (Verify and Verify_Update both send "1"), so a code alone can
     * not tell the flow back.
     */
    Verify("1"),
    Update("2"),
    Status("3"),
    ForceUpdate("4"),
    Verify_Update("1"),
    Status_Update("3"),
    Status_Verify("3"),
    /**
     * Scene 11 is the only two-digit scene; MobileLinkActivity.flowOf maps 11 to this flow.
     */
    GuideInLogin("11"),
    RoleUpgrade("2");

    public final String code;

    BindFlow(String code) {
        this.code = code;
    }

    /** The bound phone may be confirmed by the carrier one-pass, except in a forced update. */
    public boolean supportsYd() {
        return this != ForceUpdate;
    }

    /** The flow verifies the bound phone and links no new one. */
    public boolean isVerifyFlow() {
        return this == Verify || this == Status_Verify;
    }

    /** A new phone is linked after the bound one is verified. */
    public boolean hasNextStep() {
        return this == Update || this == ForceUpdate || this == Verify_Update || this == Status_Update
                || this == RoleUpgrade;
    }
}
