/*
 * Shows a page where the user re-enters a phone number to update bound games, using the country
 * code of the stored history phone. bindView builds a PhoneZoneEditor, cancel and confirm buttons,
 * and a tip with the formatted history phone. The confirm button and the editor's onPhoneChanged
 * hook both run verifyUpdateAccount. That method validates the input, shows the progress indicator
 * and starts an UpdateBoundGamesTask. Its HistoryPhoneUpdateCallback dismisses the indicator and
 * then opens the success page or shows a toast.
 */
package com.netease.mobile.link.bind.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.task.UpdateBoundGamesTask;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.login.TextPair;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.editor.PhoneZoneEditor;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

import java.util.ArrayList;

public class HistoryPhoneFragment extends BasePage {

    /**
     * Created in bindView and read by verifyUpdateAccount, which sends nothing while it is still
     * null.
     */
    private PhoneZoneEditor phoneEditor;

    /**
     * Returns the same page name that UnifySmsVerifyFragment reports.
     */
    @Override
    public
    final String getPageName() {
        return "bm_unify_verify";
    }

    @Override
    public
    final int getLayoutRes() {
        return R.layout.mobile_link__input_history_phone;
    }

    @Override
    public
    final void bindView(View view) {

        // The anonymous subclass fixes the editor's hooks: an initial text from resources, no zone
        // list, and a submit whenever onPhoneChanged fires.
        phoneEditor =
                new PhoneZoneEditor(activity, view.findViewById(R.id.ll_mobile_link__phone_box),
                        "") {
                    @Override
                    public
                    final String getInitialPhone() {
                        return activity
                                .getString(R.string.mobile_link__input_old_phone_hint);
                    }

                    @Override
                    public
                    final ArrayList<TextPair> getZoneList() {
                        // Returns null, so no zone list is supplied; the zone used on submit is
                        // taken from the stored history phone, not from the editor.
                        return null;
                    }

                    @Override
                    public
                    final void onPhoneChanged(String code) {
                        // Submits first, so the "update_kb" event is recorded even when validation
                        // rejects an empty phone and returns early.
                        verifyUpdateAccount();
                        AnalyticsTracker.getInstance()
                                        .trackPageClick(activity, "update_kb");
                    }
                };
        // The stored phone is parsed for its country code. A China code is not passed to
        // showZoneCode; any other code is displayed, so the editor shows the zone that
        // verifyUpdateAccount will join to the typed number.
        String phone = RelatedLoginState.getInstance().getHistoryMobileNum();
        if (!PhoneFormat.isChinaCode(PhoneFormat.parse(phone).countryCode)) {
            phoneEditor.showZoneCode(PhoneFormat.parse(phone).countryCode);
        }

        final Button btnCancle = (Button) view.findViewById(R.id.btn_mobile_link__cancel);
        final Button btnConfirm = (Button) view.findViewById(R.id.btn_mobile_link__confirm);

        if (btnCancle != null) {
            btnCancle.setOnClickListener(
                    new CustomClickListener() {
                        @Override
                        public
                        final void onCustomClick(View v) {
                            // Cancel skips the update and goes straight to the success page for
                            // the current status and callback; unlike the update path, no tag is
                            // set on that page.
                            PageInfo next =
                                    LinkTaskFactory.createSuccess(pageInfo.status, pageInfo.callback);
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
                            verifyUpdateAccount();
                        }
                    }.enableCustomClick());
        }

        // The tip shows the stored history phone through PhoneFormat.format, not the number being
        // typed.
        final TextView textView = (TextView) view.findViewById(R.id.tv_mobile_link__history_phone);
        if (textView != null) {
            textView.setText(activity.getString(R.string.mobile_link__unified_update_phone_tip,
                    PhoneFormat.format(phone)));
        }

    }

    // Submits the entered phone, joined with the zone code of the stored phone.
    private
    void verifyUpdateAccount() {
        // A null editor means bindView has not run yet, and nothing is sent.
        PhoneZoneEditor editor = phoneEditor;
        if (editor != null) {
            // An empty phone shows a toast and returns before the progress indicator is shown, so
            // there is nothing to dismiss.
            if (TextUtils.isEmpty(editor.phoneEditor.getText())) {
                String tip = activity.getString(R.string.mobile_link__error_phone_null);
                ToastHelper.showToast(activity, tip);
                return;
            }
            String phone = phoneEditor.phoneEditor.getText();
            LinkSession session = RelatedLoginState.getInstance().session;
            ProgressManager.getInstance().show(activity);
            // Only the country code of the stored phone is used; the digits come from the editor.
            // For example, if the stored phone parses to a non-China code, that same code is
            // joined to whatever the user typed.
            String fullPhone = PhoneFormat.join(
                    PhoneFormat.parse(RelatedLoginState.getInstance().getHistoryMobileNum()).countryCode, phone);
            // Passes the session snapshot, the session's update ticket, the page status code and
            // the joined phone; HistoryPhoneUpdateCallback dismisses the progress indicator when
            // the task reports back.
            new UpdateBoundGamesTask(session.getLoginSnapshot(), session.updateTicket, pageInfo.status.code, fullPhone,
                    new HistoryPhoneUpdateCallback(this)).execute();
        }
    }

}
