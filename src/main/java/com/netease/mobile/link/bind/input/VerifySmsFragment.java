/*
 * Shows a page that verifies an existing phone with an SMS code: the bound phone when one exists,
 * otherwise the stored history phone. sendSms requests a code through an AuthTask whose inline
 * callback starts the countdown. verifyInline sends an UpdateRequest with the typed code through a
 * LoginStateTask that reports to VerifySmsBindCallback. When a bound phone exists and the state is
 * marked disabled, a link opens the login handler's disabled-mobile page, and the face token it
 * returns is sent in another UpdateRequest that reports to VerifySmsUpdateCallback. Whether a next
 * step follows decides the confirm label, the sub-flow reset and the route taken after binding.
 */
package com.netease.mobile.link.bind.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.task.AuthTask;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.helper.TouchAreaExpander;
import com.netease.mobile.link.helper.ViewUtils.ThrottledClickListener;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.editor.SmsCodeEditor;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class VerifySmsFragment extends BasePage {

    /**
     * Assigned in bindView. verifyInline does nothing while it is null, and sendSms's callback
     * uses it without a check.
     */
    private SmsCodeEditor smsEditor;

    /**
     * An empty bound number is taken to mean no current phone; the value is used as the
     * current phone below.
     */
    private static boolean isMobileUnbound() {
        return TextUtils.isEmpty(RelatedLoginState.getInstance().getBoundMobileNum());
    }

    @Override
    public
    final String getPageName() {
        // Reads state on each call, so the name follows whether a bound phone exists at that
        // moment.
        return isMobileUnbound() ? "bm_verify_sms_used" : "bm_verify_sms_current";
    }

    @Override
    public
    final int getLayoutRes() {
        return R.layout.mobile_link__input_sms;
    }

    /**
     * Package-visible for VerifySmsBindCallback, which checks it again when the result arrives.
     */
    final boolean isNextStep() {
        return pageInfo.status.hasNextStep();
    }

    @Override
    public
    final void bindView(View view) {

        final String currentMobile =
                RelatedLoginState.getInstance().getBoundMobileNum();
        final String historyMobile =
                RelatedLoginState.getInstance().getHistoryMobileNum();
        // Chosen once at bind time and captured by the listeners, while sendSms and verifyInline
        // call isMobileUnbound again when they build their requests.
        final String phoneNumber =
                isMobileUnbound() ? historyMobile : currentMobile;

        smsEditor =
                new SmsCodeEditor(activity, view.findViewById(R.id.ll_mobile_link__sms_box),
                        new CustomClickListener() {
                            @Override
                            public
                            final void onCustomClick(View v) {
                                sendSms(phoneNumber);
                            }
                        }.enableCustomClick(),
                        new ThrottledClickListener() {
                            @Override
                            public
                            final void onSafeClick(View v) {
                                verifyInline(phoneNumber);
                                AnalyticsTracker.getInstance().trackPageClick(activity, "verify_sms_kb");
                            }
                        });

        smsEditor.setHint(activity.getString(R.string.mobile_link__input_sms_hint));
        // A non-empty hint in the page info sends a code as soon as the page is bound, without a
        // tap; smsEditor is already set by then.
        if (!TextUtils.isEmpty(pageInfo.hint)) {
            sendSms(phoneNumber);
        }

        final TextView currentPhoneView = (TextView) view.findViewById(R.id.tv_mobile_link__current_phone);
        if (currentPhoneView != null) {
            // When no phone is bound, the history phone is shown with its label; otherwise the
            // current phone is shown with its own label.
            currentPhoneView.setText(isMobileUnbound() ?
                    activity.getString(R.string.mobile_link__history_phone_is,
                            PhoneFormat.format(historyMobile)) :
                    activity.getString(R.string.mobile_link__current_phone_is,
                            PhoneFormat.format(currentMobile)));
        }
        final TextView mobileDisabledView =
                (TextView) view.findViewById(R.id.tv_mobile_link__has_mobile_disabled);

        // The link appears only when a bound phone exists and the state is marked disabled; in
        // every other case it is hidden.
        if (!isMobileUnbound() && RelatedLoginState.getInstance().disabled) {
            // mobileDisabledView is used without a null check, so the layout must contain this view.
            mobileDisabledView.setVisibility(View.VISIBLE);
            TouchAreaExpander.expandTouchArea(mobileDisabledView);
            mobileDisabledView.setOnClickListener(new CustomClickListener() {
                @Override
                public
                final void onCustomClick(View v) {
                    RelatedLoginState.getInstance().loginHandler.openMobileDisabledPage(RelatedLoginHandler.UNBIND_MOBILE,
                            new RelatedLoginCallback() {
                                @Override
                                public
                                final void onSuccess(Object o) {
                                    // The success value must be a String token, or this cast
                                    // throws a ClassCastException.
                                    String faceToken = ((String) o);
                                    Logger2.debugMessage("openMobileDisabledPage: onSuccess");

                                    LinkSession session = RelatedLoginState.getInstance().session;
                                    ProgressManager.getInstance().show(activity);
                                    UpdateRequest request =
                                            new UpdateRequest(session.getLoginSnapshot(), pageInfo.status);
                                    request.withFaceToken(faceToken);
                                    // The face token takes the place of an SMS code, and the
                                    // sub-flow is reset unconditionally, whereas verifyInline
                                    // resets it only when a next step follows.
                                    request.resetSubFlow();
                                    // VerifySmsUpdateCallback goes straight to
                                    // UpdateVerifyPage.checkMobile on success.
                                    new LoginStateTask(request, new VerifySmsUpdateCallback(VerifySmsFragment.this))
                                            .execute();
                                }

                                @Override
                                public
                                final void onFailure(int code, String message) {
                                    //nothing
                                }
                            });
                }
            }.enableCustomClick());

        } else {
            mobileDisabledView.setVisibility(View.GONE);
        }

        final Button btnConfirm = (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        if (btnConfirm != null) {
            // The label reads "next" when the status has a next step, and "link phone" otherwise.
            btnConfirm.setText(isNextStep() ? R.string.mobile_link__next : R.string.mobile_link__link_phone);
            btnConfirm.setOnClickListener(
                    new CustomClickListener() {
                        @Override
                        public
                        final void onCustomClick(View v) {
                            // The confirm button and the SMS editor's second listener run the same
                            // verification; only the listener records "verify_sms_kb".
                            verifyInline(phoneNumber);
                        }
                    }.enableCustomClick());
        }

    }

    private
    void verifyInline(final String mobile) {

        if (smsEditor != null) {
            // An empty code shows a toast before the progress indicator is shown, so there is
            // nothing to dismiss.
            final String code = smsEditor.getText();
            if (TextUtils.isEmpty(code)) {
                String tip = activity.getString(R.string.mobile_link__error_sms_null);
                ToastHelper.showToast(activity, tip);
            } else {
                LinkSession session = RelatedLoginState.getInstance().session;
                ProgressManager.getInstance().show(activity);
                String smsCode = smsEditor.getText();
                UpdateRequest request =
                        new UpdateRequest(session.getLoginSnapshot(), pageInfo.status);
                // The previous phone from the session is sent with both bind types.
                request.prevMobileNum = session.prevMobileNum;
                // the stored history phone is sent along only when no current phone exists
                if (isMobileUnbound()) {
                    request.bindType = 4;
                    request.mobileNum = mobile;
                } else {
                    // With a bound phone, mobileNum is left as the constructor set it, and only
                    // the bind type differs.
                    request.bindType = 5;
                }
                request.smsCode = smsCode;
                // VerifySmsBindCallback makes the same next-step test to choose between
                // checkMobile and dispatchResult.
                if (isNextStep()) {
                    request.resetSubFlow();
                }
                new LoginStateTask(request, new VerifySmsBindCallback(this)).execute();
            }
        }

    }

    private
    void sendSms(String mobile) {
        final LinkSession session =
                RelatedLoginState.getInstance().session;
        ProgressManager.getInstance().show(activity);
        // The arguments depend on the state when the code is requested: with no bound phone it
        // sends the phone with 3 and 1, and with a bound phone with 2 and 2.
        new AuthTask(session.getLoginSnapshot(),
                pageInfo.status.code, mobile, isMobileUnbound() ? 3 : 2,
                isMobileUnbound() ? 1 : 2,
                new ResultCallback<BindResponse>() {
                    @Override
                    public
                    final void onResult(CallResult<BindResponse> result) {
                        ProgressManager.getInstance().dismiss();
                        if (result.success) {
                            // smsEditor is set in bindView before any send can fire, including the
                            // automatic send on bind.
                            smsEditor.startCountdown(activity);
                            return;
                        }
                        ToastHelper.showToast(activity, result.message);
                    }
                })
                .execute();
    }

}
