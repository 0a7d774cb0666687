/*
 * Shows a page that verifies the stored history phone with an SMS code and then updates bound
 * games. The send listener requests a code for that phone through an AuthTask that reports to
 * SmsSendCallback. The SMS editor's second listener and the confirm button both send an
 * UpdateBoundGamesRequest with the typed code through an UpdateBoundGamesTask that reports to
 * SmsUpdateCallback. The cancel button goes to the success page without any request, and a tip
 * shows the formatted phone.
 */
package com.netease.mobile.link.bind.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.task.AuthTask;
import com.netease.mobile.link.task.UpdateBoundGamesTask;
import com.netease.mobile.link.bindmobile.UpdateBoundGamesRequest;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.helper.ViewUtils.ThrottledClickListener;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.editor.SmsCodeEditor;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class UnifySmsVerifyFragment extends BasePage {

    /**
     * Package-visible so SmsSendCallback can start its countdown.
     */
    SmsCodeEditor smsEditor;

    @Override
    public
    final String getPageName() {
        return "bm_unify_verify";
    }

    @Override
    public
    final int getLayoutRes() {
        return R.layout.mobile_link__input_sms_update_all;
    }

    @Override
    public
    final void bindView(View view) {

        // Read once at bind time and captured by the send listener and the tip; later changes to
        // the stored phone are not picked up by them.
        final String currentMobile = RelatedLoginState.getInstance().getHistoryMobileNum();

        smsEditor =
                new SmsCodeEditor(activity, view.findViewById(R.id.ll_mobile_link__sms_box),
                        new CustomClickListener() {
                            @Override
                            public
                            final void onCustomClick(View v) {
                                // There is no phone validation here, because the number comes from
                                // stored state rather than user input. The request passes that
                                // phone with the values 4 and 2.
                                LinkSession session =
                                        RelatedLoginState.getInstance().session;
                                ProgressManager.getInstance().show(activity);
                                new AuthTask(session.getLoginSnapshot(),
                                        pageInfo.status.code, currentMobile, 4, 2,
                                        new SmsSendCallback(UnifySmsVerifyFragment.this))
                                        .execute();
                            }
                        }.enableCustomClick(),
                        new ThrottledClickListener() {
                            @Override
                            public
                            final void onSafeClick(View view) {
                                if (smsEditor != null) {
                                    final String code = smsEditor.getText();
                                    // An empty code shows a toast before the progress indicator is
                                    // shown, so there is nothing to dismiss.
                                    if (TextUtils.isEmpty(code)) {
                                        String tip = activity.getString(R.string.mobile_link__error_sms_null);
                                        ToastHelper.showToast(activity, tip);
                                    } else {
                                        LinkSession session =
                                                RelatedLoginState.getInstance().session;
                                        ProgressManager.getInstance().show(activity);
                                        // Carries the session snapshot, update ticket and status
                                        // code; the typed code is set afterwards as smsCode.
                                        UpdateBoundGamesRequest update =
                                                new UpdateBoundGamesRequest(session.getLoginSnapshot(),
                                                        session.updateTicket, pageInfo.status.code);
                                        update.smsCode = code;
                                        SmsUpdateCallback callback =
                                                new SmsUpdateCallback(
                                                        UnifySmsVerifyFragment.this);
                                        new UpdateBoundGamesTask(update, callback).execute();
                                    }
                                }
                            }
                        });

        smsEditor.setHint(activity.getString(R.string.mobile_link__input_sms_hint));

        final Button btnCancle = (Button) view.findViewById(R.id.btn_mobile_link__cancel);
        final Button btnConfirm = (Button) view.findViewById(R.id.btn_mobile_link__confirm);

        if (btnCancle != null) {
            btnCancle.setOnClickListener(
                    new CustomClickListener() {
                        @Override
                        public
                        final void onCustomClick(View v) {
                            // Cancel goes directly to the success page with no tag, skipping both
                            // verification and the update.
                            PageInfo next =
                                    LinkTaskFactory.createSuccess(pageInfo.status,
                                            pageInfo.callback);
                            navigator.showPage(next);
                        }
                    }.enableCustomClick());
        }

        if (btnConfirm != null) {

            btnConfirm.setOnClickListener(
                    new CustomClickListener() {
                        @Override
                        public
                        final void onCustomClick(View v) {
                            // Same submission as the SMS editor's second listener, ending in
                            // SmsUpdateCallback.
                            if (smsEditor != null) {
                                final String code = smsEditor.getText();
                                if (TextUtils.isEmpty(code)) {
                                    String tip = activity.getString(R.string.mobile_link__error_sms_null);
                                    ToastHelper.showToast(activity, tip);
                                } else {
                                    LinkSession session =
                                            RelatedLoginState.getInstance().session;
                                    ProgressManager.getInstance().show(activity);
                                    UpdateBoundGamesRequest update =
                                            new UpdateBoundGamesRequest(session.getLoginSnapshot(), session.updateTicket,
                                                    pageInfo.status.code);
                                    update.smsCode = code;
                                    SmsUpdateCallback callback =
                                            new SmsUpdateCallback(UnifySmsVerifyFragment.this);
                                    new UpdateBoundGamesTask(update, callback).execute();

                                }
                            }
                        }
                    }.enableCustomClick());
        }

        // Shows the same stored phone that the code is sent to.
        final TextView textView = (TextView) view.findViewById(R.id.tv_mobile_link__history_phone);
        if (textView != null) {
            textView.setText(activity.getString(R.string.mobile_link__unified_update_phone_sms_tip,
                    PhoneFormat.format(currentMobile)));
        }

    }
}
