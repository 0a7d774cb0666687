/*
 * Shows the account's history phone number and lets the user confirm it or pick another number.
 * Confirming branches on the session's ticketMissing flag: when it is set, a YD prefetch (if
 * allowed) or the SMS page decides the next step. Otherwise an UpdateRequest for the masked
 * history number goes through LoginStateTask, and a successful reply is routed by
 * VerifyPhonePage.dispatchResult. Every page change goes through the navigator and carries the
 * current status, key and callback forward.
 */
package com.netease.mobile.link.bind.input;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.task.PrefetchMobileTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class HistoryPhonePage extends BasePage {

    /**
     * Runs from BasePage.createView after the page layout is inflated, so activity, navigator and
     * pageInfo are already set. Each view is null-checked, so a missing id just skips that part of
     * the binding.
     */
    @Override
    public final void bindView(View view) {
        Button cancelBtn = (Button) view.findViewById(R.id.btn_mobile_link__cancel);
        Button okBtn = (Button) view.findViewById(R.id.btn_mobile_link__confirm);

        if (null != cancelBtn) {
            cancelBtn.setOnClickListener(new CustomClickListener() {

                @Override
                public final void onCustomClick(View v) {
                    // Cancel does not go back; it moves forward to the other-mobile page with the
                    // same status, key and callback.
                    PageInfo nextPage = LinkTaskFactory.createOtherMobile(pageInfo.status, pageInfo.key, pageInfo.callback);
                    navigator.showPage(nextPage);
                }
            }.enableCustomClick());
        }

        if (null != okBtn) {
            okBtn.setOnClickListener(new CustomClickListener() {

                @Override
                public final void onCustomClick(View v) {
                    // ticketMissing lives on the shared session, so it may already have been set
                    // by VerifyPhonePage when its update request returned 3009.
                    if (RelatedLoginState.getInstance().session.ticketMissing) {
                        ConfigResponse configResp = RelatedLoginState.getInstance().getLoginInfo();

                        // Same YD conditions as VerifyPhonePage, but here the prefetched number
                        // must equal the history phone exactly, not just be contained in it.
                        if (pageInfo.status.supportsYd() && configResp.isUseYdSdk() && RelatedLoginState.getInstance().isLoginAvailable()) {
                            Logger2.debugMessage("HistoryPhoneLinkView verify: YD is available");

                            PrefetchMobileTask task = new PrefetchMobileTask(activity, new ResultCallback<BindResponse>() {
                                @Override
                                public void onResult(CallResult<BindResponse> result) {
                                    PageInfo nextPage;
                                    // result.data is read only after success is true through the
                                    // short-circuit. A failed prefetch or any non-matching number
                                    // leads to SMS verification.
                                    if (result.success && result.data.message.equals(RelatedLoginState.getInstance().getHistoryMobileNum())) {
                                        nextPage = LinkTaskFactory.createOnePass(pageInfo.status, pageInfo.key, pageInfo.callback);
                                    } else {
                                        nextPage = LinkTaskFactory.createVerifySms(pageInfo.status, pageInfo.key, pageInfo.callback);
                                    }
                                    navigator.showPage(nextPage);
                                }
                            });

                            task.execute();
                        } else {
                            Logger2.debugMessage("HistoryPhoneLinkView verify: YD is not available");

                            // Without YD the SMS page is shown directly, and no request is made
                            // first.
                            PageInfo nextPage = LinkTaskFactory.createVerifySms(pageInfo.status, pageInfo.key, pageInfo.callback);
                            navigator.showPage(nextPage);
                        }
                    } else {
                        verifyWithSms(HistoryPhonePage.this);
                    }
                }
            }.enableCustomClick());
        }

        TextView linkPhoneView = (TextView) view.findViewById(R.id.tv_mobile_link__history_phone);
        if (null != linkPhoneView) {
            // The history number is formatted by PhoneFormat.format and placed inside the
            // localized sentence.
            linkPhoneView.setText(activity.getString(R.string.mobile_link__history_phone_is, PhoneFormat.format(RelatedLoginState.getInstance().getHistoryMobileNum())));
        }

        TextView phoneTipView = (TextView) view.findViewById(R.id.tv_mobile_link__phone_tip);
        if (null != phoneTipView) {
            phoneTipView.setText(R.string.mobile_link__link_history_phone_tip);
        }
    }

    /**
     * Static with the page passed in, so the callback reaches activity, pageInfo and navigator
     * through that reference. The progress dialog shown here is dismissed first in the callback,
     * whatever the outcome.
     */
    private static void verifyWithSms(HistoryPhonePage page) {
        final LinkSession session = RelatedLoginState.getInstance().session;

        ProgressManager.getInstance().show(page.activity);
        LinkSession.LoginSnapshot loginSnapshot = session.getLoginSnapshot();
        UpdateRequest req = new UpdateRequest(loginSnapshot, page.pageInfo.status);
        req.prevMobileNum = session.prevMobileNum;
        String historypMobile = session.maskHistoryMobileNum;
        // bindType 3 carries the masked history number as mobileNum, together with the
        // prevMobileNum stored by UpdateVerifyPage.
        req.bindType = 3;
        req.mobileNum = historypMobile;

        ResultCallback<UpdateResponse> callback = new ResultCallback<UpdateResponse>() {

            @Override
            public void onResult(CallResult<UpdateResponse> result) {
                ProgressManager.getInstance().dismiss();

                if (result.success) {
                    VerifyPhonePage.dispatchResult(result, page.pageInfo, page.navigator);
                } else if (result.code == 3004) {
                    PageInfo nextPage = LinkTaskFactory.createVerifySms(page.pageInfo.status, page.pageInfo.key, page.pageInfo.callback);
                    page.navigator.showPage(nextPage);
                } else {
                    ToastHelper.showToast(page.activity, result.message);
                }
            }
        };

        LoginStateTask task = new LoginStateTask(req, callback);
        task.execute();
    }

    @Override
    public final String getPageName() {
        // PageFragment passes this name to the activity and to analytics on resume and when the
        // page is shown again.
        return "bm_used";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__phone_verify;
    }
}
