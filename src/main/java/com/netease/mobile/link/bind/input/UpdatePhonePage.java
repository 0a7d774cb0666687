/*
 * Shows the current bound number for update flows. getLayoutRes and getPageName check the login
 * state in the same order: a valid session first, then the disabled flag, then the plain update
 * layout. Confirm finishes the flow when the session is valid; otherwise it starts the update flow
 * as Status_Update. When the disabled flag is set and the user config allows both mobile related
 * login and status updates, a related-login switch is shown. Its clicks call
 * updateRelatedLoginStatus with UpdateStatusCallback. Otherwise the related-login area is hidden.
 */
package com.netease.mobile.link.bind.input;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mobile.link.BindFlow;
import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.helper.TouchAreaExpander;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.SoundPlayer;

/**
 * 当前手机号页面，更新手机号
 */
public class UpdatePhonePage extends BasePage {

    /**
     * Package-visible so that UpdateStatusCallback can flip it back on failure. It stays null
     * unless the related-login area is shown and the layout contains the switch.
     */
    ToggleButton relatedLoginSwitch;

    @Override
    public final void bindView(View contentView) {
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_mobile_link__cancel);
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_mobile_link__confirm);
        if (null != btnCancel) {
            btnCancel.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    pageInfo.callback.finish();
                }
            }.enableCustomClick());
        }
        if (null != btnConfirm) {
            btnConfirm.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    // With a valid session nothing is re-verified, and the flow finishes at once.
                    if (RelatedLoginState.getInstance().isSessionValid()) {
                        // 会话有效，直接验证通过
                        pageInfo.callback.finish();
                    } else {
                        // The new page always uses BindFlow.Status_Update, whatever flow this page
                        // was opened with. The key and callback are kept.
                        PageInfo info = LinkTaskFactory.createUpdateStart(BindFlow.Status_Update, pageInfo.key, pageInfo.callback);
                        navigator.showPage(info);
                    }
                }
            }.enableCustomClick());
        }

        TextView currentPhone = (TextView) contentView.findViewById(R.id.tv_mobile_link__current_phone);
        if (currentPhone != null) {
            currentPhone.setText(PhoneFormat.format(RelatedLoginState.getInstance().getBoundMobileNum()));
        }

        RelatedLoginState globalState = RelatedLoginState.getInstance();
        // canUpdate starts from the disabled flag. getLayoutRes checks the session first, so with
        // a valid session and the flag set, the plain layout is used. The switch lookup below can
        // then return null, which its null check covers.
        boolean canUpdate = globalState.disabled;
        if (canUpdate) {
            UserConfig userConfig = globalState.loginHandler.getUserConfig();
            // 接入配置 + 关联登录 + 管理关联登录状态
            if (!userConfig.mMobileRelatedLogin || !userConfig.mAllowUpdateRlStatus) {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            // 显示关联登录区域
            relatedLoginSwitch = (ToggleButton) contentView.findViewById(R.id.tb_mobile_link__related_login_switch);
            if (relatedLoginSwitch != null) {
                // 初始化关联登录开关
                boolean enabled = RelatedLoginState.getInstance().loginHandler.getUserConfig().mRelatedLoginEnabled;
                relatedLoginSwitch.setChecked(enabled);

                // Enlarges the touch area of the small toggle so it is easier to hit.
                TouchAreaExpander.expandTouchArea(relatedLoginSwitch);
                relatedLoginSwitch.setOnClickListener(new CustomClickListener() {
                    @Override
                    public void onCustomClick(View v) {
                        SoundPlayer.getInstance().playClickSound();
                        // A ToggleButton has already toggled itself before its click listener
                        // runs, so isChecked here is the new value the user asked for.
                        AnalyticsTracker.getInstance().trackPageClick(activity, relatedLoginSwitch.isChecked() ? "switch_on" : "switch_off");
                        boolean status = relatedLoginSwitch.isChecked();
                        // The requested value goes to the callback, which uses it to tell whether
                        // related login was just turned off.
                        UpdateStatusCallback callback = new UpdateStatusCallback(UpdatePhonePage.this, status);
                        RelatedLoginState.getInstance().loginHandler.updateRelatedLoginStatus(status, RelatedLoginHandler.USER_CENTER, activity, callback);
                    }
                }.enableCustomClick());
            }
        } else {
            // 不显示关联登录区域
            View view = contentView.findViewById(R.id.ll_mobile_link__related_login);
            if (view != null) {
                // INVISIBLE hides the area but keeps its space in the layout, unlike GONE.
                view.setVisibility(View.INVISIBLE);
            }
        }


    }

    @Override
    public final String getPageName() {
        if (RelatedLoginState.getInstance().isSessionValid()) {
            return "bm_status_fixed";
        } else if (RelatedLoginState.getInstance().disabled) {
            return "user_center_bm";
        } else {
            return "bm_status";
        }
    }

    @Override
    public final int getLayoutRes() {
        if (RelatedLoginState.getInstance().isSessionValid()) {
            return R.layout.mobile_link__current_phone;
        } else if (RelatedLoginState.getInstance().disabled) {
            return R.layout.mobile_link__current_phone_update_related_login;
        } else {
            return R.layout.mobile_link__current_phone_update;
        }
    }
}
