/*
 * Asks the user to type their currently bound phone number, checks it with the server, then picks
 * the next page. The typed digits are joined with the country code of the masked bound number and
 * sent through CheckBoundMobileTask. On success the joined number becomes session.prevMobileNum,
 * which both verify pages copy into their UpdateRequest. checkMobile then tries a YD prefetch and
 * moves to the one-pass or other-mobile page. The progress dialog shown when the check starts
 * stays up until the failure branch or checkMobile dismisses it.
 */
package com.netease.mobile.link.bind.input;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.task.CheckBoundMobileTask;
import com.netease.mobile.link.task.PrefetchMobileTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.login.TextPair;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.pages.PageNavigator;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.editor.PhoneZoneEditor;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

import java.util.ArrayList;

public class UpdateVerifyPage extends BasePage {

    /**
     * Created in bindView and null until then, which submitCurrentPhone checks.
     */
    private PhoneZoneEditor phoneEditor;

    @Override
    public final void bindView(View view) {
        // onPhoneChanged both submits the number and records a "next_kb" click, so it runs the
        // same check as the confirm button.
        phoneEditor = new PhoneZoneEditor(activity, view.findViewById(R.id.ll_mobile_link__phone_box), "") {

            @Override
            public final void onPhoneChanged(String countryCode) {
                submitCurrentPhone(UpdateVerifyPage.this);

                AnalyticsTracker.getInstance().trackPageClick(UpdateVerifyPage.this.activity, "next_kb");
            }

            @Override
            public final ArrayList<TextPair> getZoneList() {
                return null;
            }

            @Override
            public final String getInitialPhone() {
                // The initial text is the localized input hint, not a phone number.
                return UpdateVerifyPage.this.activity.getString(R.string.mobile_link__input_current_phone_hint);
            }
        };

        String boundMobile = RelatedLoginState.getInstance().getBoundMobileNum();
        // A zone code is shown only when the bound number's parsed country code is not the China
        // code.
        if (!PhoneFormat.isChinaCode(PhoneFormat.parse(boundMobile).countryCode)) {
            phoneEditor.showZoneCode(PhoneFormat.parse(boundMobile).countryCode);
        }

        Button okBtn = (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        if (null != okBtn) {
            okBtn.setOnClickListener(new CustomClickListener() {

                @Override
                public final void onCustomClick(View v) {
                    submitCurrentPhone(UpdateVerifyPage.this);
                }
            }.enableCustomClick());
        }

        TextView linkPhoneView = (TextView) view.findViewById(R.id.tv_mobile_link__current_phone);
        if (null != linkPhoneView) {
            linkPhoneView.setText(activity.getString(R.string.mobile_link__current_linked_phone_is, PhoneFormat.format(boundMobile)));
        }
    }

    private static void submitCurrentPhone(UpdateVerifyPage page) {
        // Guards calls made before bindView has created the editor.
        if (null == page.phoneEditor) {
            return;
        }

        String mobile = page.phoneEditor.phoneEditor.getText();
        // Empty input shows a toast and returns before the progress dialog is shown, so nothing is
        // left open.
        if (TextUtils.isEmpty(mobile)) {
            String error = page.activity.getString(R.string.mobile_link__error_phone_null);
            ToastHelper.showToast(page.activity, error);
            return;
        }

        mobile = page.phoneEditor.phoneEditor.getText();
        final LinkSession session = RelatedLoginState.getInstance().session;

        ProgressManager.getInstance().show(page.activity);

        // The country code comes from the masked bound number, not from user input, so the check
        // uses the bound number's zone.
        final String formatted = PhoneFormat.join(PhoneFormat.parse(session.maskBoundMobileNum).countryCode, mobile);
        CheckBoundMobileTask task = new CheckBoundMobileTask(session.getLoginSnapshot(), page.pageInfo.status.code, formatted, new ResultCallback<BindResponse>() {

            @Override
            public void onResult(CallResult<BindResponse> result) {
                if (result.success) {
                    // Stored only after the server accepts the number. The dialog stays up, and
                    // checkMobile dismisses it on each of its branches.
                    session.prevMobileNum = formatted;
                    checkMobile(page.activity, page.pageInfo, page.navigator);
                } else {
                    ProgressManager.getInstance().dismiss();
                    ToastHelper.showToast(page.activity, result.message);
                }
            }
        });

        task.execute();
    }

    /**
     * Public and static, taking activity, pageInfo and navigator instead of a page. It clears the
     * return-success flag first. Each branch dismisses the progress dialog, matching the show in
     * submitCurrentPhone.
     */
    public static void checkMobile(final Activity activity, final PageInfo pageInfo, final PageNavigator navigator) {
        RelatedLoginState.getInstance().setReturnSuccess(false);

        ConfigResponse configResp = RelatedLoginState.getInstance().getLoginInfo();
        // Unlike VerifyPhonePage, there is no supportsYd check on the status, and a successful
        // prefetch alone selects the one-pass page without comparing numbers.
        if (configResp.isUseYdSdk() && RelatedLoginState.getInstance().isLoginAvailable()) {
            Logger2.debugMessage("checkMobile: YD is available");

            PrefetchMobileTask task = new PrefetchMobileTask(activity, new ResultCallback<BindResponse>() {
                @Override
                public void onResult(CallResult<BindResponse> result) {
                    ProgressManager.getInstance().dismiss();

                    PageInfo nextPage;
                    if (result.success) {
                        nextPage = LinkTaskFactory.createOnePass(pageInfo.status, pageInfo.key, pageInfo.callback);
                    } else {
                        nextPage = LinkTaskFactory.createOtherMobile(pageInfo.status, pageInfo.key, pageInfo.callback);
                    }
                    navigator.showPage(nextPage);
                }
            });

            task.execute();
        } else {
            Logger2.debugMessage("checkMobile: YD is not available");

            ProgressManager.getInstance().dismiss();

            // A disabled YD ends on the same other-mobile page as a failed prefetch.
            PageInfo nextPage = LinkTaskFactory.createOtherMobile(pageInfo.status, pageInfo.key, pageInfo.callback);
            navigator.showPage(nextPage);
        }
    }

    @Override
    public final String getPageName() {
        return "bm_update_verify";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__input_current_phone;
    }
}
