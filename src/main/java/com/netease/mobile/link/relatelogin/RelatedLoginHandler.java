package com.netease.mobile.link.relatelogin;

import android.app.Activity;

/**
 * Operations for the related-mobile login feature; the string constants are operationFrom values
 * naming where an action started.
 */
public interface RelatedLoginHandler {
    String LOGIN_GUIDE = "login_guide";
    String UNBIND_MOBILE = "unbind_mobile";
    String USER_CENTER = "user_center";
    String ROLE_UPGRADE = "role_upgrade";

    /**
     * 获取用户关联手机功能配置
     *
     *  @return 功能配置
     */
    UserConfig getUserConfig();

    /**
     *  开关关联手机登录状态
     *
     *  @param rlStatus      开关后的状态
     *  @param operationFrom 操作来源
     *  @param activity      发起操作的activity
     *  @param callback      回调
     */
     void updateRelatedLoginStatus(boolean rlStatus, String operationFrom, Activity activity, RelatedLoginCallback callback);

    /**
     *  打开手机关联登录关闭页面
     *
     *  @param operationFrom 操作来源
     *  @param callback      回调
     */
     void openMobileDisabledPage(String operationFrom, RelatedLoginCallback callback);

    /**
     * 检查关联手机引导或弹窗
     *
     * @param callback 回调
     */
     void checkGuideInLogin(final RelatedLoginCallback callback);



    /**
     * 同步用户的关联登录信息
     */
     void syncUserRelatedLoginInfo();
}
