/*
 * Shows the success screen after a phone number is bound. When the view is bound, it stops the
 * non-force guide timer, syncs the related-login info and shows the bound number from the login
 * state, formatted with PhoneFormat. In the GuideInLogin flow the confirm button gets the
 * enter-game label. The confirm button ends the flow through pageInfo.callback.finish(). onShow
 * toasts the message carried in pageInfo.tag only the first time this page instance is shown.
 */
package com.netease.mobile.link.bind.input;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.BindFlow;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.relatelogin.NonForceGuideTimer;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class LinkPhoneSuccessPage extends BasePage {

    /**
     * Set after the first toast, so showing the same page instance again does not repeat the
     * message from pageInfo.tag.
     */
    private boolean hintShown = false;

    @Override
    public final void onShow() {
        if (!hintShown) {
            ToastHelper.showToast(activity, pageInfo.tag);
            hintShown = true;
        }
    }

    @Override
    public final void bindView(View contentView) {
        // 停止定时器
        NonForceGuideTimer.getInstance().stop();

        // 同步关联登录信息
        RelatedLoginState.getInstance().loginHandler.syncUserRelatedLoginInfo();

        // In the GuideInLogin flow the confirm button is relabelled. This lookup has no null
        // check, so the layout must contain the button in that flow. The same button is looked up
        // again below to attach the click handler.
        if (pageInfo.status == BindFlow.GuideInLogin) {
            Button btnConfirm = (Button) contentView.findViewById(R.id.btn_mobile_link__confirm);
            btnConfirm.setText(R.string.mobile_link__enter_game); // 切换按钮文案
        }

        Button confirm = (Button) contentView.findViewById(R.id.btn_mobile_link__confirm);
        if (null != confirm) {
            confirm.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    pageInfo.callback.finish();
                }
            }.enableCustomClick());
        }

        // 设置手机号
        TextView currentPhone = (TextView) contentView.findViewById(R.id.tv_mobile_link__current_phone);
        if (currentPhone != null) {
            // The number is read from the shared login state rather than from pageInfo, so it
            // shows whatever was bound last.
            currentPhone.setText(PhoneFormat.format(RelatedLoginState.getInstance().getBoundMobileNum()));
        }
    }

    @Override
    public final String getPageName() {
        return "bm_success";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__link_phone_success;
    }
}
