/*
 * Shows a page for binding a new phone: the user types a phone, with a zone list when the login
 * config allows oversea numbers, requests an SMS code and submits it. A code request starts from
 * the phone editor's onPhoneChanged hook or the SMS editor's send listener; both run an AuthTask
 * that reports to OtherMobileCodeCallback. The bind starts from the SMS editor's second listener
 * or the link button; both run a LoginStateTask with an UpdateRequest that reports to
 * OtherMobileBindCallback. Each request shows the progress indicator only after validation passes,
 * and the callbacks dismiss it.
 */
package com.netease.mobile.link.bind.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.netease.mobile.link.R;
import com.netease.mobile.link.task.AuthTask;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.helper.ViewUtils.ThrottledClickListener;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.login.TextPair;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.editor.PhoneZoneEditor;
import com.netease.mobile.link.widget.editor.SmsCodeEditor;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

import java.util.ArrayList;

public class OtherMobileFragment extends BasePage {

    /**
     * Package-visible so OtherMobileCodeCallback can start its countdown; bindView assigns it
     * after phoneEditor.
     */
    SmsCodeEditor smsEditor;
    /**
     * Its full phone, zone plus number, is the phone sent by both code requests and both bind
     * submissions.
     */
    private PhoneZoneEditor phoneEditor;

    @Override
    public
    final String getPageName() {
        return "bm_other_mobile";
    }

    @Override
    public
    final int getLayoutRes() {
        return R.layout.mobile_link__input_phone_sms;
    }

    @Override
    public
    final void bindView(View view) {

        phoneEditor =
                new PhoneZoneEditor(activity, view.findViewById(R.id.ll_mobile_link__phone_box),
                        "") {
                    @Override
                    public
                    final String getInitialPhone() {
                        return activity.getString(R.string.mobile_link__input_phone_hint);
                    }

                    @Override
                    public
                    final ArrayList<TextPair> getZoneList() {
                        // Reads the login config each time the list is requested; when
                        // allowOversea is false it returns null and no country codes are offered.
                        ConfigResponse login =
                                RelatedLoginState.getInstance().getLoginInfo();
                        return login.allowOversea ? login.countryCodes : null;
                    }

                    @Override
                    public
                    final void onPhoneChanged(String code) {
                        AnalyticsTracker.getInstance().trackPageClick(activity, "get_sms_kb");
                        // Validates the value passed in; the request itself sends getFullPhone()
                        // of this same editor.
                        if (TextUtils.isEmpty(code)) {
                            String tip = activity.getString(R.string.mobile_link__error_phone_null);
                            ToastHelper.showToast(activity, tip);
                        } else {
                            // smsEditor is assigned only after this editor is built, so a call
                            // that arrives before then sends nothing.
                            if (smsEditor != null) {
                                LinkSession session = RelatedLoginState.getInstance().session;

                                ProgressManager.getInstance().show(activity);
                                // Same request as the SMS editor's send listener: snapshot, status
                                // code, full phone and the values 1 and 1. Here getFullPhone
                                // resolves to this anonymous editor's own method.
                                AuthTask authTask =
                                        new AuthTask(session.getLoginSnapshot(),
                                                pageInfo.status.code, getFullPhone(), 1, 1,
                                                new OtherMobileCodeCallback(OtherMobileFragment.this));
                                authTask.execute();
                            }
                        }
                    }
                };

        // The first listener requests a code and the second submits the bind; the second is a
        // ThrottledClickListener rather than a CustomClickListener.
        smsEditor =
                new SmsCodeEditor(activity, view.findViewById(R.id.ll_mobile_link__sms_box),
                        new CustomClickListener() {
                            @Override
                            public
                            final void onCustomClick(View v) {
                                // Guards against a click before phoneEditor is set; in that case
                                // no toast is shown either.
                                if (phoneEditor == null) {
                                    return;
                                }
                                // Checks the raw number text, while the request sends the full
                                // phone including the zone.
                                final String phone = phoneEditor.phoneEditor.getText();
                                if (TextUtils.isEmpty(phone)) {
                                    String tip = activity.getString(R.string.mobile_link__error_phone_null);
                                    ToastHelper.showToast(activity, tip);
                                } else {
                                    LinkSession session = RelatedLoginState.getInstance().session;

                                    ProgressManager.getInstance().show(activity);
                                    AuthTask authTask =
                                            new AuthTask(session.getLoginSnapshot(),
                                                    pageInfo.status.code,
                                                    phoneEditor.getFullPhone(), 1, 1,
                                                    new OtherMobileCodeCallback(OtherMobileFragment.this));
                                    authTask.execute();
                                }
                            }
                        }.enableCustomClick(),
                        new ThrottledClickListener() {
                            @Override
                            public
                            final void onSafeClick(View v) {
                                // If either editor is missing, no request runs, but the click is
                                // still tracked below.
                                if (phoneEditor != null && smsEditor != null) {

                                    final String phone = phoneEditor.phoneEditor.getText();

                                    // The phone is checked before the code, so when both are empty
                                    // only the phone toast appears.
                                    if (TextUtils.isEmpty(phone)) {
                                        String tip = activity.getString(R.string.mobile_link__error_phone_null);
                                        ToastHelper.showToast(activity, tip);

                                    } else {

                                        final String code = smsEditor.getText();
                                        if (TextUtils.isEmpty(code)) {
                                            String tip = activity.getString(R.string.mobile_link__error_sms_null);
                                            ToastHelper.showToast(activity, tip);
                                        } else {
                                            LinkSession session = RelatedLoginState.getInstance().session;
                                            ProgressManager.getInstance().show(activity);
                                            String fullPhone = phoneEditor.getFullPhone();
                                            String smsCode = smsEditor.getText();
                                            // The previous phone is copied from the session before
                                            // withSmsCode, and the request returned by withSmsCode
                                            // is the one sent.
                                            UpdateRequest update =
                                                    new UpdateRequest(session.getLoginSnapshot(), pageInfo.status);
                                            update.prevMobileNum = session.prevMobileNum;
                                            UpdateRequest request = update.withSmsCode(fullPhone, smsCode);
                                            new LoginStateTask(request,
                                                    new OtherMobileBindCallback(OtherMobileFragment.this))
                                                    .execute();
                                        }
                                    }
                                }
                                // Recorded on every call, whatever the validation outcome.
                                AnalyticsTracker.getInstance()
                                                .trackPageClick(activity, "bind_mobile_kb");
                            }
                        });

        smsEditor.setHint(activity.getString(R.string.mobile_link__input_sms_hint));

        // Runs the same bind submission as the SMS editor's second listener, but records no
        // analytics event.
        final Button btnLinkPhone =
                (Button) view.findViewById(R.id.btn_mobile_link__link_phone);

        if (btnLinkPhone != null) {
            btnLinkPhone.setOnClickListener(
                    new CustomClickListener() {
                        @Override
                        public
                        final void onCustomClick(View v) {

                            // Returns without feedback if bindView has not finished creating both
                            // editors.
                            if (phoneEditor == null || smsEditor == null) {
                                return;
                            }

                            final String phone = phoneEditor.phoneEditor.getText();
                            if (TextUtils.isEmpty(phone)) {
                                String tip = activity.getString(R.string.mobile_link__error_phone_null);
                                ToastHelper.showToast(activity, tip);
                            } else {
                                final String code = smsEditor.getText();
                                if (TextUtils.isEmpty(code)) {
                                    String tip = activity.getString(R.string.mobile_link__error_sms_null);
                                    ToastHelper.showToast(activity, tip);
                                } else {
                                    LinkSession session = RelatedLoginState.getInstance().session;
                                    ProgressManager.getInstance().show(activity);
                                    String fullPhone = phoneEditor.getFullPhone();
                                    String smsCode = smsEditor.getText();
                                    UpdateRequest update =
                                            new UpdateRequest(session.getLoginSnapshot(), pageInfo.status);
                                    update.prevMobileNum = session.prevMobileNum;
                                    UpdateRequest request = update.withSmsCode(fullPhone, smsCode);
                                    // OtherMobileBindCallback dismisses the progress indicator
                                    // shown above and forwards a success to VerifyPhonePage.
                                    new LoginStateTask(request,
                                            new OtherMobileBindCallback(OtherMobileFragment.this))
                                            .execute();
                                }
                            }
                        }
                    }.enableCustomClick());
        }

    }
}
