/*
 * Asks whether bound games should be unified onto the history phone number, which it shows
 * formatted. Cancel goes straight to the success page for the current flow and sends no request.
 * Confirm shows a progress dialog and runs UpdateBoundGamesTask with the session's login snapshot
 * and update ticket, the flow's code and the masked history number. UnifiedUpdateCallback then
 * dismisses the dialog and, on success, shows a success page built the same way as the cancel
 * path's.
 */
package com.netease.mobile.link.bind.input;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.PhoneFormat;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.task.UpdateBoundGamesTask;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.feedback.ProgressManager;

/**
 * 统一为历史手机号
 */
public class UnifiedUpdatePage extends BasePage {

    @Override
    public final void bindView(View contentView) {
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_mobile_link__cancel);
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_mobile_link__confirm);
        if (null != btnCancel) {
            btnCancel.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    // 取消
                    PageInfo info = LinkTaskFactory.createSuccess(pageInfo.status, pageInfo.callback);
                    // Declining skips the update request but lands on the same kind of success
                    // page as the confirm path, with the same status and callback.
                    navigator.showPage(info);
                }
            }.enableCustomClick());
        }
        if (null != btnConfirm) {
            btnConfirm.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    // 确认，使用历史手机号
                    LinkSession session = RelatedLoginState.getInstance().session;

                    // Shown before the task starts. Only UnifiedUpdateCallback dismisses it, once
                    // the task reports a result.
                    ProgressManager.getInstance().show(activity);
                    RelatedLoginState state = RelatedLoginState.getInstance();
                    // session is dereferenced without a null check for the snapshot and update
                    // ticket, though the history number is guarded, so this click needs a non-null session.
                    new UpdateBoundGamesTask(session.getLoginSnapshot(), session.updateTicket, pageInfo.status.code, state.session == null ? null : state.session.maskHistoryMobileNum, new UnifiedUpdateCallback(UnifiedUpdatePage.this)).execute();
                }
            }.enableCustomClick());
        }

        // 显示历史手机号
        TextView historyPhone = (TextView) contentView.findViewById(R.id.tv_mobile_link__history_phone);
        if (historyPhone != null) {
            // The history number is formatted with PhoneFormat and inserted as the tip string's
            // argument.
            String hint = activity.getString(R.string.mobile_link__unified_update_phone_tip, PhoneFormat.format(RelatedLoginState.getInstance().getHistoryMobileNum()));
            historyPhone.setText(hint);
        }
    }

    @Override
    public final String getPageName() {
        return "bm_unify";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__noinput_history_phone;
    }

}
