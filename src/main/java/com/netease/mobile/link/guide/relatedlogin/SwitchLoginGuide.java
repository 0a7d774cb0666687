/*
 * A guide page that asks whether to switch login to the bound mobile number. It shows the
 * formatted bound number and an optional tagged guide text. Confirm and cancel both call
 * loginHandler.updateRelatedLoginStatus with LOGIN_GUIDE, passing true and false respectively.
 * Both close the page through pageInfo.callback whether the call succeeds or fails; a failure also
 * shows its message.
 */
package com.netease.mobile.link.guide.relatedlogin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.helper.TagParser;
import com.netease.mobile.link.helper.TouchAreaExpander;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class SwitchLoginGuide extends BasePage {
    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__login_guide_related_login;
    }

    @Override
    public final String getPageName() {
        return "login_bm_switch";
    }

    @Override
    public final void bindView(View view) {
        // The inherited close button may be null, so it is hidden only when present. This leaves
        // confirm and cancel as the ways out.
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }

        TextView phoneTextView = (TextView) view.findViewById(
                R.id.tv_mobile_link__current_phone);
        // Unlike LocalLoginGuide, the number is passed through PhoneFormat before display.
        phoneTextView.setText(PhoneFormat.format(RelatedLoginState.getInstance().getBoundMobileNum()));

        String guideText = RelatedLoginState.getInstance().guideResp.guideSwitchText;
        // An empty switch text leaves the hint view with whatever the layout gives it.
        if (!TextUtils.isEmpty(guideText)) {
            TextView textView = (TextView) view.findViewById(R.id.tv_mobile_link__related_login_guide_hint);
            TagParser.setTaggedText(textView, guideText);
        }

        Button confirm = (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        confirm.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Confirm sends true and cancel sends false; apart from that the two handlers are
                // identical.
                RelatedLoginState.getInstance().loginHandler.updateRelatedLoginStatus(true, RelatedLoginHandler.LOGIN_GUIDE, activity, new RelatedLoginCallback() {
                    @Override
                    public void onFailure(int failureReason, String message) {
                        ToastHelper.showToast(activity, message);
                        // The page is dismissed on failure as well, so a tap never leaves it open
                        // once the handler reports back.
                        pageInfo.callback.dismiss();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        pageInfo.callback.dismiss();
                    }
                });
            }
        }.enableCustomClick());

        TextView cancel = (TextView) view.findViewById(R.id.btn_mobile_link__cancel);
        // The cancel text gets an expanded touch area.
        TouchAreaExpander.expandTouchArea(cancel);
        cancel.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                RelatedLoginState.getInstance().loginHandler.updateRelatedLoginStatus(false, RelatedLoginHandler.LOGIN_GUIDE, activity, new RelatedLoginCallback() {
                    @Override
                    public void onFailure(int failureReason, String message) {
                        ToastHelper.showToast(activity, message);
                        pageInfo.callback.dismiss();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        pageInfo.callback.dismiss();
                    }
                });
            }
        }.enableCustomClick());
    }
}
