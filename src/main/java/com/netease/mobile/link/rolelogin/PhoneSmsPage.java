/*
 * Builds the manual phone-binding page for the role login flow, made of a phone editor with an
 * optional country zone list, an SMS code editor and a link button. Requesting a code runs
 * AuthTask with the full phone and starts the code box countdown on success. Submitting, from
 * either the SMS editor's submit action or the link button, checks both fields and asks for
 * confirmation through YdPhoneLoginPage.showConfirmDialog. It then sends an UpdateRequest through
 * LoginStateTask and, on success, moves to the success page built from this page's status and
 * callback. Both editors are fields so that the callbacks of each one can reach the other.
 */
package com.netease.mobile.link.rolelogin;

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
import com.netease.mobile.link.task.AuthTask;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.editor.PhoneZoneEditor;
import com.netease.mobile.link.widget.editor.SmsCodeEditor;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

import java.util.ArrayList;

/**
 * 输入手机验证码页。
 */
public class PhoneSmsPage extends BasePage {
    /**
     * Assigned in bindView before smsBox. The SMS editor's listeners read it to check the typed
     * phone and to build the full phone number.
     */
    PhoneZoneEditor phoneBox;
    /**
     * Assigned only after phoneBox has been built. A phoneBox callback that runs before that point
     * sees null and skips the code request.
     */
    SmsCodeEditor smsBox;

    @Override
    public int getLayoutRes() {
        return R.layout.mobile_link__input_phone_sms_related_login;
    }

    @Override
    public void bindView(View contentView) {
        // pageInfo.hint only changes the layout here: when it is set, the title is hidden and the
        // hint view gets the space_40 top margin. The text in the hint view is always the fixed
        // string set below, whatever pageInfo.hint holds.
        if (!TextUtils.isEmpty(pageInfo.hint)) {

            contentView.findViewById(R.id.tv_mobile_link__title).setVisibility(View.GONE);

            View hint = contentView.findViewById(R.id.tv_mobile_link__hint);
            // The cast requires the hint view's parent to be a LinearLayout; any other parent
            // throws ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hint.getLayoutParams();
            lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.mobile_link__space_40);
            hint.setLayoutParams(lp);
        }

        String hint = activity.getString(R.string.mobile_link__role_upgrade_link_new_hint);
        TextView hintView =  contentView.findViewById(R.id.tv_mobile_link__hint);
        TagParser.setTaggedText(hintView, hint);

        // The anonymous subclass supplies the initial phone text, the zone list and what happens
        // when the phone is submitted from the editor.
        phoneBox = new PhoneZoneEditor(activity, contentView.findViewById(R.id.ll_mobile_link__phone_box), "") {

            @Override
            public String getInitialPhone() {
                return activity.getString(R.string.mobile_link__input_phone_hint);
            }

            @Override
            public void onPhoneChanged(String phone) {
                // The click is tracked before validation, so an empty phone is still counted.
                AnalyticsTracker.getInstance().trackPageClick(activity, "get_sms_kb");

                if (TextUtils.isEmpty(phone)) {
                    String error = activity.getString(R.string.mobile_link__error_phone_null);

                    ToastHelper.showToast(activity, error);
                } else if (smsBox != null) {
                    LinkSession session = RelatedLoginState.getInstance().session;
                    ProgressManager.getInstance().show(activity);

                    new AuthTask(session.getLoginSnapshot(), pageInfo.status.code, phoneBox.getFullPhone(), 1, 1, new ResultCallback<BindResponse>() {
                        @Override
                        public void onResult(CallResult<BindResponse> result) {
                            // Progress is dismissed before branching, so it closes on both success
                            // and failure.
                            ProgressManager.getInstance().dismiss();

                            if (result.success) {
                                smsBox.startCountdown(activity);
                            } else {
                                ToastHelper.showToast(activity, result.message);
                            }

                        }

                    }).execute();

                }

            }

            @Override
            public ArrayList<TextPair> getZoneList() {
                ConfigResponse c = RelatedLoginState.getInstance().getLoginInfo();
                // Zone choices come from the login config only when overseas numbers are allowed;
                // otherwise null is returned in place of a list.
                if (c.allowOversea) {
                    return c.countryCodes;
                } else {
                    return null;
                }
            }

        };

        // The first listener sends the code and the second submits the binding. Both read phoneBox
        // and smsBox when clicked, not when they are created.
        smsBox = new SmsCodeEditor(activity, contentView.findViewById(R.id.ll_mobile_link__sms_box), new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Guards a click that arrives while phoneBox is unset; no message or request is
                // produced.
                if (phoneBox == null) {
                    return;
                }

                // The check reads the raw editor text, while the request below sends
                // getFullPhone().
                if (TextUtils.isEmpty(phoneBox.phoneEditor.getText())) {
                    String error = activity.getString(R.string.mobile_link__error_phone_null);

                    ToastHelper.showToast(activity, error);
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
                        } else{
                            ToastHelper.showToast(activity, result.message);
                        }

                    }

                }).execute();

            }

        }.enableCustomClick(), new ViewUtils.ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {

                // Validation runs in order: an empty phone shows the phone error, then an empty
                // code shows the SMS error. Only when both are filled does the confirmation dialog
                // open.
                if (phoneBox != null && smsBox != null) {
                    if (TextUtils.isEmpty(phoneBox.phoneEditor.getText())) {
                        ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_phone_null));
                    } else if (TextUtils.isEmpty(smsBox.getText())) {
                        ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                    } else {
                        // The dialog shows the editor's text. The network request runs only if the
                        // user confirms.
                        YdPhoneLoginPage.showConfirmDialog(activity, phoneBox.phoneEditor.getText(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The session and both field values are read again when the user
                                // confirms, not captured during the validation above.
                                LinkSession session = RelatedLoginState.getInstance().session;
                                ProgressManager.getInstance().show(activity);

                                String phone = phoneBox.getFullPhone();
                                String sms = smsBox.getText();

                                UpdateRequest request = new UpdateRequest(
                                        session.getLoginSnapshot(), pageInfo.status);
                                // prevMobileNum is copied from the session before withSmsCode.
                                // The result of withSmsCode is reassigned because it may return a
                                // different object.
                                request.prevMobileNum = session.prevMobileNum;
                                request = request.withSmsCode(phone, sms);

                                new LoginStateTask(request, new ResultCallback<UpdateResponse>() {
                                    @Override
                                    public void onResult(CallResult<UpdateResponse> result) {
                                        ProgressManager.getInstance().dismiss();

                                        // Success replaces this page with the success page and
                                        // passes on the same status and callback. Failure keeps
                                        // the user here and shows the server message.
                                        if (result.success) {
                                            PageInfo nextPageInfo = LinkTaskFactory.createSuccess(pageInfo.status, pageInfo.callback);
                                            navigator.showPage(nextPageInfo);
                                        } else {
                                            ToastHelper.showToast(activity, result.message);
                                        }

                                    }
                                }).execute();
                            }
                        });
                    }
                }

                // Tracked after the if block, so every submit click is counted whether or not
                // validation passed.
                AnalyticsTracker.getInstance().trackPageClick(activity, "bind_mobile_kb");

            }

        });
        smsBox.setHint(activity.getString(R.string.mobile_link__input_sms_hint));

        Button phoneButton = contentView.findViewById(R.id.btn_mobile_link__link_phone);
        // The link button follows the same submit path as the SMS editor but uses early returns.
        // It needs both boxes, a non-empty phone and a non-empty code, then confirms and sends the
        // same UpdateRequest. Unlike the editor's submit action, it records no analytics click.
        phoneButton.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {

                if (phoneBox == null || smsBox == null) {
                    return;
                }

                if (TextUtils.isEmpty(phoneBox.phoneEditor.getText())) {
                    ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_phone_null));
                    return;
                }

                if (TextUtils.isEmpty(smsBox.getText())) {
                    ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_sms_null));
                    return;
                }

                YdPhoneLoginPage.showConfirmDialog(activity, phoneBox.phoneEditor.getText(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinkSession session = RelatedLoginState.getInstance().session;
                        ProgressManager.getInstance().show(activity);

                        String phone = phoneBox.getFullPhone();
                        String sms = smsBox.getText();

                        UpdateRequest request = new UpdateRequest(
                                session.getLoginSnapshot(), pageInfo.status);
                        request.prevMobileNum = session.prevMobileNum;
                        request = request.withSmsCode(phone, sms);

                        new LoginStateTask(request, new ResultCallback<UpdateResponse>() {
                            @Override
                            public void onResult(CallResult<UpdateResponse> result) {
                                ProgressManager.getInstance().dismiss();

                                if (result.success) {
                                    PageInfo nextPageInfo = LinkTaskFactory.createSuccess(pageInfo.status, pageInfo.callback);
                                    navigator.showPage(nextPageInfo);
                                } else {
                                    ToastHelper.showToast(activity, result.message);
                                }

                            }
                        }).execute();
                    }
                });

            }

        }.enableCustomClick());

    }

    @Override
    public String getPageName() {
        return "role_login_bm_mobile";
    }

}
