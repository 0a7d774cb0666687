/*
 * Shows the currently bound phone number and asks the user to verify it or switch to updating.
 * Confirming first sends an UpdateRequest through LoginStateTask; a 3009 reply sets the session's
 * ticketMissing flag and hands over to a YD prefetch or the SMS page. While that flag stays set,
 * later confirms skip the request entirely. dispatchResult turns a successful update response into
 * the next page and is also used by HistoryPhonePage.
 */
package com.netease.mobile.link.bind.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.BindFlow;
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
import com.netease.mobile.link.pages.PageNavigator;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class VerifyPhonePage extends BasePage {

    @Override
    public final void bindView(View view) {
        Button cancelBtn = (Button) view.findViewById(R.id.btn_mobile_link__cancel);
        Button okBtn = (Button) view.findViewById(R.id.btn_mobile_link__confirm);

        if (null != cancelBtn) {
            cancelBtn.setOnClickListener(new CustomClickListener() {

                @Override
                public final void onCustomClick(View v) {
                    // A status whose code equals BindFlow.Status's code restarts as Status_Update;
                    // any other status restarts as Verify_Update. The key and callback are kept.
                    PageInfo nextPage = LinkTaskFactory.createUpdateStart(BindFlow.Status.code.equals(pageInfo.status.code) ? BindFlow.Status_Update : BindFlow.Verify_Update, pageInfo.key, pageInfo.callback);
                    navigator.showPage(nextPage);
                }
            }.enableCustomClick());
        }

        if (null != okBtn) {
            okBtn.setOnClickListener(new CustomClickListener() {

                @Override
                public final void onCustomClick(View v) {
                    // Because ticketMissing is session state, once set it sends every later
                    // confirm straight to YD or SMS, on this page and on HistoryPhonePage.
                    if (RelatedLoginState.getInstance().session.ticketMissing) {
                        verifyWithYdOrSms(VerifyPhonePage.this);
                    } else {
                        verifyWithSms(VerifyPhonePage.this);
                    }
                }
            }.enableCustomClick());
        }

        TextView linkPhoneView = (TextView) view.findViewById(R.id.tv_mobile_link__history_phone);
        if (null != linkPhoneView) {
            // The linked phone is the bound number, the same value compared against the
            // prefetched number below.
            linkPhoneView.setText(activity.getString(R.string.mobile_link__current_linked_is, PhoneFormat.format(RelatedLoginState.getInstance().getBoundMobileNum())));
        }

        TextView phoneTipView = (TextView) view.findViewById(R.id.tv_mobile_link__phone_tip);
        if (null != phoneTipView) {
            phoneTipView.setText(R.string.mobile_link__verify_history_phone_tip);
        }
    }

    /**
     * Shows the progress dialog; the callback dismisses it before branching, so every outcome
     * closes it.
     */
    private static void verifyWithSms(VerifyPhonePage page) {
        final LinkSession session = RelatedLoginState.getInstance().session;

        ProgressManager.getInstance().show(page.activity);

        LinkSession.LoginSnapshot loginSnapshot = session.getLoginSnapshot();
        UpdateRequest req = new UpdateRequest(loginSnapshot, page.pageInfo.status);
        req.prevMobileNum = session.prevMobileNum;
        // bindType 6 sends only prevMobileNum from UpdateVerifyPage; mobileNum is left unset here.
        req.bindType = 6;

        ResultCallback<UpdateResponse> callback = new ResultCallback<UpdateResponse>() {

            @Override
            public void onResult(CallResult<UpdateResponse> result) {
                ProgressManager.getInstance().dismiss();

                if (result.success) {
                    dispatchResult(result, page.pageInfo, page.navigator);
                } else if (result.code == 3009) {
                    // the login ticket is missing: fall back to YD or SMS verification
                    RelatedLoginState.getInstance().session.ticketMissing = true;
                    // The fallback starts at once without another tap, after the dialog has
                    // already been dismissed.
                    verifyWithYdOrSms(page);
                } else {
                    ToastHelper.showToast(page.activity, result.message);
                }
            }
        };

        LoginStateTask task = new LoginStateTask(req, callback);
        task.execute();
    }

    /**
     * Chooses between the one-pass and SMS pages. It shows no progress dialog of its own and never
     * sends an UpdateRequest.
     */
    private static void verifyWithYdOrSms(VerifyPhonePage page) {
        ConfigResponse configResp = RelatedLoginState.getInstance().getLoginInfo();

        // All three must hold: the flow's status supports YD, the config enables the YD SDK, and
        // login is available.
        if (page.pageInfo.status.supportsYd() && configResp.isUseYdSdk() && RelatedLoginState.getInstance().isLoginAvailable()) {
            Logger2.debugMessage("verifyWithYDOrSMS: YD is available");

            PrefetchMobileTask task = new PrefetchMobileTask(page.activity, new ResultCallback<BindResponse>() {
                @Override
                public void onResult(CallResult<BindResponse> result) {
                    String boundMobile = RelatedLoginState.getInstance().getBoundMobileNum();
                    // result.data is dereferenced only when success is true, and a null or empty
                    // bound number always leads to SMS.
                    PageInfo nextPage;
                    // Substring match: the prefetched number only has to appear inside the stored
                    // bound number, e.g. "138****1234" within "+86-138****1234".
                    if (result.success && !TextUtils.isEmpty(boundMobile) && boundMobile.contains(result.data.message)) {
                        nextPage = LinkTaskFactory.createOnePass(page.pageInfo.status, page.pageInfo.key, page.pageInfo.callback);
                    } else {
                        nextPage = LinkTaskFactory.createVerifySms(page.pageInfo.status, page.pageInfo.key, page.pageInfo.callback);
                    }
                    page.navigator.showPage(nextPage);
                }
            });

            task.execute();
        } else {
            Logger2.debugMessage("verifyWithYDOrSMS: YD is not available");

            PageInfo nextPage = LinkTaskFactory.createVerifySms(page.pageInfo.status, page.pageInfo.key, page.pageInfo.callback);
            page.navigator.showPage(nextPage);
        }
    }

    /**
     * Expects a successful result with non-null data. Any needGuideUpdate other than 1, e.g. 0,
     * finishes with the success page for the same status and callback.
     */
    public static void dispatchResult(CallResult<UpdateResponse> result, PageInfo pageInfo, PageNavigator navigator) {
        if (result.data.needGuideUpdate != 1) {
            navigator.showPage(LinkTaskFactory.createSuccess(pageInfo.status, pageInfo.callback));
            return;
        }

        // verifyType selects the verification page
        boolean useUnifySMS = result.data.verifyType == 2;
        // verifyType 1 goes to HistoryPhoneFragment, 2 to UnifySmsVerifyFragment, and anything
        // else, e.g. 0 or 3, to UnifiedUpdatePage.
        boolean useYunYunTong = result.data.verifyType == 1;

        if (useYunYunTong) {
            // Each new PageInfo gets an empty hint, so BasePage hides the back button there; its
            // key is the class name.
            PageInfo nextPage = new PageInfo(pageInfo.status, HistoryPhoneFragment.class.getName(), "", pageInfo.callback);
            navigator.showPage(nextPage);
        } else {
            PageInfo nextPage;
            if (useUnifySMS) {
                nextPage = new PageInfo(pageInfo.status, UnifySmsVerifyFragment.class.getName(), "", pageInfo.callback);
            } else {
                nextPage = new PageInfo(pageInfo.status, UnifiedUpdatePage.class.getName(), "", pageInfo.callback);
            }
            navigator.showPage(nextPage);
        }
    }

    @Override
    public final String getPageName() {
        return "bm_verify";
    }

    @Override
    public final int getLayoutRes() {
        // Same layout as HistoryPhonePage. bindView fills the shared text views with bound-number
        // text instead.
        return R.layout.mobile_link__phone_verify;
    }
}
