/*
 * Immutable set of four related-login feature flags, fixed at construction and read through public
 * final fields.
 */
package com.netease.mobile.link.relatelogin;

public class UserConfig {

    public final boolean mMobileRelatedLogin;
    public final boolean mAllowUpdateRlStatus;
    public final boolean mGuideRelatedMobile;
    public final boolean mRelatedLoginEnabled;

    public UserConfig(boolean mobileRelatedLogin, boolean allowUpdateRlStatus, boolean guideRelatedMobile, boolean relatedLoginEnabled) {
        mMobileRelatedLogin = mobileRelatedLogin;
        mAllowUpdateRlStatus = allowUpdateRlStatus;
        mGuideRelatedMobile = guideRelatedMobile;
        mRelatedLoginEnabled = relatedLoginEnabled;
    }

    /**
     * Used for logging; prints each flag under its field name.
     */
    @Override
    public String toString() {
        return "UserConfig{" +
                "mMobileRelatedLogin=" + mMobileRelatedLogin +
                ", mAllowUpdateRlStatus=" + mAllowUpdateRlStatus +
                ", mGuideRelatedMobile=" + mGuideRelatedMobile +
                ", mRelatedLoginEnabled=" + mRelatedLoginEnabled +
                '}';
    }
}
