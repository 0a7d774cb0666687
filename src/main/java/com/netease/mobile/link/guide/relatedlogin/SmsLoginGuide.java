/*
 * A guide page for linking a phone number by SMS code. A PhoneZoneEditor takes the number and a
 * SmsCodeEditor takes the code. A code can be requested from the phone editor's onPhoneChanged or
 * from the SMS box's send click; each path runs the same AuthTask with the session snapshot, the
 * status code and the full phone, and starts the countdown on success. Submitting can happen from
 * the SMS box's throttled action or from the confirm button. Both check the two fields, send an
 * UpdateRequest carrying the phone and code through LoginStateTask, and show a success page when
 * it succeeds. phoneBox is assigned before smsBox, so the callbacks null-check both.
 */
package com.netease.mobile.link.guide.relatedlogin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.TagParser;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.login.TextPair;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.task.AuthTask;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.editor.PhoneZoneEditor;
import com.netease.mobile.link.widget.editor.SmsCodeEditor;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

import java.util.ArrayList;

public class SmsLoginGuide extends BasePage {
    private PhoneZoneEditor phoneBox;
    /**
     * This field is read inside phoneBox's callbacks, which can run before it is assigned.
     */
    SmsCodeEditor smsBox;

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__input_phone_sms_related_login;
    }

    @Override
    public final String getPageName() {
        return "login_bm_mobile";
    }

    @Override
    public final boolean isForceGuide() {
        return true;
    }

    @Override
    public final void bindView(View self) {
        // When the page carries a hint, the title is hidden and the hint gets a top margin from
        // the space_40 dimension to take its place. The cast needs the hint's parent to be a
        // LinearLayout.
        if (!TextUtils.isEmpty(pageInfo.hint)) {
            self.findViewById(R.id.tv_mobile_link__title).setVisibility(View.GONE);
            View textView = self.findViewById(R.id.tv_mobile_link__hint);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.mobile_link__space_40);
            textView.setLayoutParams(layoutParams);
        }

        TextView tvHint = (TextView) self.findViewById(R.id.tv_mobile_link__hint);
        String guideText = RelatedLoginState.getInstance().getGuideText();
        // The text shown is the shared guide text. pageInfo.hint only decides the layout change
        // above.
        TagParser.setTaggedText(tvHint, guideText);

        phoneBox = new PhoneZoneEditor(activity,
                self.findViewById(R.id.ll_mobile_link__phone_box),
                "") {
            @Override
            public final ArrayList<TextPair> getZoneList() {
                ConfigResponse loginInfo = RelatedLoginState.getInstance().getLoginInfo();
                // The zone list comes from the config only when oversea numbers are allowed.
                // Otherwise the method returns null.
                if (loginInfo.allowOversea) {
                    return loginInfo.countryCodes;
                }
                return null;
            }

            @Override
            public final String getInitialPhone() {
                return SmsLoginGuide.this.activity.getString(R.string.mobile_link__input_phone_hint);
            }

            @Override
            public final void onPhoneChanged(String number) {
                AnalyticsTracker.getInstance().trackPageClick(SmsLoginGuide.this.activity, "get_sms_kb");
                // An empty number shows a toast and stops before any request is sent.
                if (TextUtils.isEmpty(number)) {
                    ToastHelper.showToast(SmsLoginGuide.this.activity, SmsLoginGuide.this.activity.getString(R.string.mobile_link__error_phone_null));
                    return;
                }
                // If smsBox is not yet assigned, the code request is skipped without any message.
                if (smsBox != null) {
                    LinkSession session = RelatedLoginState.getInstance().session;
                    ProgressManager.getInstance().show(SmsLoginGuide.this.activity);
                    // This call is the same one the SMS box's send click makes, so both paths
                    // request the code identically.
                    new AuthTask(session.getLoginSnapshot(), pageInfo.status.code, phoneBox.getFullPhone(), 1, 1, new ResultCallback<BindResponse>() {
                        @Override
                        public void onResult(CallResult<BindResponse> result) {
                            ProgressManager.getInstance().dismiss();
                            if (result.success) {
                                // The countdown starts only after the server accepts the request.
                                smsBox.startCountdown(SmsLoginGuide.this.activity);
                            } else {
                                ToastHelper.showToast(SmsLoginGuide.this.activity, result.message);
                            }
                        }
                    }).start();
                }
            }
        };

        smsBox = new SmsCodeEditor(activity, self.findViewById(R.id.ll_mobile_link__sms_box), new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // This guard covers a click that arrives before phoneBox is assigned.
                if (phoneBox == null) {
                    return;
                }
                // Emptiness is checked on the raw editor text, but the request sends
                // getFullPhone().
                if (TextUtils.isEmpty(phoneBox.phoneEditor.getText())) {
                    ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_phone_null));
                    return;
                }
                LinkSession session = RelatedLoginState.getInstance().session;
                ProgressManager.getInstance().show(activity);
                new AuthTask(session.getLoginSnapshot(), pageInfo.status.code, phoneBox.getFullPhone(), 1, 1, new ResultCallback<BindResponse>() {
                    @Override
                    public void onResult(CallResult<BindResponse> result) {
                        ProgressManager.getInstance().dismiss();
                        if (result.success) {
                            smsBox.startCountdown(activity);
                        } else {
                            ToastHelper.showToast(activity, result.message);
                        }
                    }
                }).start();
            }
        }.enableCustomClick(), new ViewUtils.ThrottledClickListener() {
            // This second listener is the SMS box's submit action. It runs the same checks and
            // request as the confirm button, wrapped in a ThrottledClickListener.
            @Override
            public final void onSafeClick(View v) {
                if (phoneBox != null && smsBox != null) {
                    if (TextUtils.isEmpty(phoneBox.phoneEditor.getText())) {
                        ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_phone_null));
                    } else if (TextUtils.isEmpty(smsBox.getText())) {
                        ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                    } else {
                        LinkSession session = RelatedLoginState.getInstance().session;
                        ProgressManager.getInstance().show(activity);
                        // The request is built as in LocalLoginGuide, but the SMS code is attached
                        // with withSmsCode instead of a token.
                        UpdateRequest request = new UpdateRequest(session.getLoginSnapshot(), pageInfo.status);
                        request.prevMobileNum = session.prevMobileNum;
                        new LoginStateTask(request.withSmsCode(phoneBox.getFullPhone(), smsBox.getText()),
                                new ResultCallback<UpdateResponse>() {
                                    @Override
                                    public void onResult(CallResult<UpdateResponse> result) {
                                        // The indicator is dismissed before branching, so it
                                        // closes on both outcomes.
                                        ProgressManager.getInstance().dismiss();
                                        if (result.success) {
                                            PageInfo next = LinkTaskFactory.createSuccess(pageInfo.status, pageInfo.callback);
                                            navigator.showPage(next);
                                        } else {
                                            ToastHelper.showToast(activity, result.message);
                                        }
                                    }
                                }
                        ).start();
                    }
                }
                // This event is logged on every throttled click, even when validation fails or a
                // box is null.
                AnalyticsTracker.getInstance().trackPageClick(activity, "bind_mobile_kb");
            }
        });
        smsBox.setHint(activity.getString(R.string.mobile_link__input_sms_hint));

        final Button confirm = (Button) self.findViewById(R.id.btn_mobile_link__link_phone);
        confirm.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The confirm button repeats the submit path above. It returns early instead of
                // nesting and logs no analytics event.
                if (phoneBox == null || smsBox == null) {
                    return;
                }
                if (TextUtils.isEmpty(phoneBox.phoneEditor.getText())) {
                    ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_phone_null));
                    return;
                }
                // The SMS code is checked only after the phone, so an empty phone's toast takes
                // priority.
                if (TextUtils.isEmpty(smsBox.getText())) {
                    ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                    return;
                }
                LinkSession session = RelatedLoginState.getInstance().session;
                ProgressManager.getInstance().show(activity);
                UpdateRequest request = new UpdateRequest(session.getLoginSnapshot(), pageInfo.status);
                request.prevMobileNum = session.prevMobileNum;
                new LoginStateTask(request.withSmsCode(phoneBox.getFullPhone(), smsBox.getText()),
                        new ResultCallback<UpdateResponse>() {
                            @Override
                            public void onResult(CallResult<UpdateResponse> result) {
                                ProgressManager.getInstance().dismiss();
                                if (result.success) {
                                    PageInfo next = LinkTaskFactory.createSuccess(pageInfo.status, pageInfo.callback);
                                    navigator.showPage(next);
                                } else {
                                    ToastHelper.showToast(activity, result.message);
                                }
                            }
                        }
                ).start();
            }
        }.enableCustomClick());
    }
}
