/*
 * Shows the role-upgrade verification notice. When the user confirms, it runs the login handler's
 * mobile-disabled page for ROLE_UPGRADE. That page's string result is sent as a face token in an
 * UpdateRequest with the sub-flow reset, and a successful update hands off to checkMobile, which
 * picks the phone-binding page. checkMobile is public and static, so it takes the activity, page
 * info and navigator as arguments rather than reading this page's fields.
 */
package com.netease.mobile.link.rolelogin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.helper.TagParser;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.task.PrefetchMobileTask;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.pages.PageNavigator;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class RoleUpgradeVerifyPage extends BasePage {

    /**
     * Chooses the next page. When the one-tap login is enabled and available, it prefetches the
     * mobile and shows YdPhoneLoginPage on success. Otherwise, or if the prefetch fails, it falls
     * back to the manual entry page from createPhoneSms. It also resets the return-success flag
     * first.
     */
    public static void checkMobile(final Activity activity, final PageInfo pageInfo, final PageNavigator navigator) {
        RelatedLoginState.getInstance().setReturnSuccess(false);

        // Both conditions must hold: the config must enable the YD SDK and RelatedLoginState must
        // report login as available. getLoginInfo() must return non-null here, or the call throws
        // NullPointerException.
        if (RelatedLoginState.getInstance().getLoginInfo().isUseYdSdk() && RelatedLoginState.getInstance().isLoginAvailable()) {
            Logger2.debugMessage("checkMobile: YD is available");
            new PrefetchMobileTask(activity, new ResultCallback<BindResponse>() {
                @Override
                public void onResult(CallResult<BindResponse> result) {
                    // Progress is dismissed in both branches before navigating, so routing closes
                    // any indicator a caller left showing.
                    ProgressManager.getInstance().dismiss();

                    PageInfo targetPage;
                    if (result.success) {
                        // The one-tap page is named by its class. It keeps the current status and
                        // callback and gets an empty string as its third argument.
                        targetPage = new PageInfo(pageInfo.status, YdPhoneLoginPage.class.getName(), "", pageInfo.callback);
                    } else {
                        targetPage = LinkTaskFactory.createPhoneSms(pageInfo.status, "", pageInfo.callback);
                    }
                    navigator.showPage(targetPage);
                }
            }).execute();

        } else {
            Logger2.debugMessage("checkMobile: YD is not available");
            ProgressManager.getInstance().dismiss();
            navigator.showPage(LinkTaskFactory.createPhoneSms(pageInfo.status, "", pageInfo.callback));
        }
    }

    @Override
    public void bindView(View contentView) {
        String boundMobile = RelatedLoginState.getInstance().getBoundMobileNum();
        // The current-number line appears only when a bound number exists; otherwise the view
        // keeps the visibility set by its layout.
        if (!TextUtils.isEmpty(boundMobile)) {
            TextView currentPhone = contentView.findViewById(R.id.tv_mobile_link__current_phone);
            currentPhone.setVisibility(View.VISIBLE);
            // The bound number goes through PhoneFormat.format before it fills the string's
            // placeholder.
            currentPhone.setText(activity.getString(
                    R.string.mobile_link__current_linked_is,
                    PhoneFormat.format(boundMobile)));
        }
        Button confirmButton = contentView.findViewById(R.id.btn_mobile_link__confirm);
        confirmButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                RelatedLoginState.getInstance().loginHandler.openMobileDisabledPage(RelatedLoginHandler.ROLE_UPGRADE, new RelatedLoginCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The success payload is cast to String, so any other type throws
                        // ClassCastException here.
                        String disabledResult = (String) o;
                        Logger2.debugMessage("openMobileDisabledPage: onSuccess: " + disabledResult);

                        LinkSession session = RelatedLoginState.getInstance().session;
                        ProgressManager.getInstance().show(activity);

                        // The request is built from the session snapshot at the moment the
                        // disabled page reports success. It carries that result as the face token
                        // and has its sub-flow reset before LoginStateTask sends it.
                        UpdateRequest request = new UpdateRequest(session.getLoginSnapshot(), pageInfo.status);
                        request.withFaceToken(disabledResult);
                        request.resetSubFlow();

                        new LoginStateTask(request, new ResultCallback<UpdateResponse>() {
                            @Override
                            public void onResult(CallResult<UpdateResponse> result) {
                                ProgressManager.getInstance().dismiss();

                                // Only a successful update moves on, and checkMobile then chooses
                                // between the one-tap page and the SMS page. On failure the server
                                // message is shown and the user stays on this page.
                                if (result.success) {
                                    checkMobile(activity, pageInfo, navigator);
                                } else {
                                    ToastHelper.showToast(activity, result.message);
                                }
                            }
                        }).execute();
                    }
                });
            }
        }.enableCustomClick());

        TextView needVerifyHint = contentView.findViewById(R.id.btn_mobile_link__need_verify_hint);
        TagParser.setTaggedText(needVerifyHint, activity.getString(R.string.mobile_link__role_upgrade_need_verify_hint));
    }

    @Override
    public String getPageName() {
        return "role_update_tips";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mobile_link__role_upgrade_verify;
    }

    @Override
    public void onShow() {
    }

}
