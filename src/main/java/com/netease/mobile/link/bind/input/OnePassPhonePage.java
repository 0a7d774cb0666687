/*
 * Offers to confirm the prefetched local number with a one-pass token, or to switch to another
 * method. Confirm only proceeds while the agreement checkbox is checked. It first runs
 * QuickLoginTokenTask. On success it opens a progress dialog, builds an UpdateRequest from the
 * session's login snapshot, the current BindFlow, the previous number and the token and secret,
 * then runs LoginStateTask with OnePassVerifyCallback. That callback dismisses the dialog and
 * dispatches the result. The "others" link routes by BindFlow to the SMS verify, history-phone or
 * other-mobile pages. The protocol label links to the agreement page for the session's operator
 * entry.
 */
package com.netease.mobile.link.bind.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mobile.link.BindFlow;
import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.task.QuickLoginTokenTask;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.ColorResolver;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.LinkSpanHelper;
import com.netease.mobile.link.widget.SoundPlayer;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class OnePassPhonePage extends BasePage {

    @Override
    public final void bindView(View contentView) {
        TextView currentPhone = (TextView) contentView.findViewById(R.id.tv_mobile_link__current_phone);
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_mobile_link__confirm);
        TextView otherPhone = (TextView) contentView.findViewById(R.id.btn_mobile_link__others);
        TextView protocolLabel = (TextView) contentView.findViewById(R.id.mobile_link__protocol);
        // The confirm handler reads this checkbox with no null check, so confirming relies on the
        // layout providing it. It is final so that the anonymous listeners can capture it.
        final ToggleButton checkbox = (ToggleButton) contentView.findViewById(R.id.mobile_link__checkbox);
        View checkboxRegion = contentView.findViewById(R.id.ll_mobile_link__checkbox_area);

        if (null != btnConfirm) {
            btnConfirm.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    // 确认
                    if (checkbox.isChecked()) {
                        // 获取一键登录token
                        QuickLoginTokenTask subTask = new QuickLoginTokenTask(activity, new ResultCallback<QuickLoginTokenTask.TokenResult>() {
                            @Override
                            public void onResult(CallResult<QuickLoginTokenTask.TokenResult> result) {
                                // On token failure only the message is toasted. No progress dialog
                                // has been opened yet at this point, so there is nothing to
                                // dismiss.
                                if (result.success) {
                                    // 校验并更新手机号
                                    LinkSession session = RelatedLoginState.getInstance().session;

                                    // This dialog is dismissed in OnePassVerifyCallback.onResult,
                                    // on both success and failure of LoginStateTask.
                                    ProgressManager.getInstance().show(activity);
                                    LinkSession.LoginSnapshot request = session.getLoginSnapshot();
                                    BindFlow flow = pageInfo.status;

                                    // 补全请求参数
                                    UpdateRequest req = new UpdateRequest(request, flow);
                                    // prevMobileNum is filled on req before withYdToken is called.
                                    // The request actually sent is the one withYdToken returns,
                                    // not req itself.
                                    req.prevMobileNum = session.prevMobileNum;
                                    UpdateRequest fullRequest = req.withYdToken(RelatedLoginState.getInstance().accountType, result.data.token, result.data.secret);
                                    OnePassVerifyCallback callback = new OnePassVerifyCallback(OnePassPhonePage.this);
                                    new LoginStateTask(fullRequest, callback).execute();
                                } else {
                                    ToastHelper.showToast(activity, result.message);
                                }
                            }
                        });
                        subTask.execute();
                    } else {
                        // With the checkbox unchecked, no token is requested. The user only sees
                        // the protocol-unchecked error toast.
                        String hint = activity.getString(R.string.mobile_link__error_protocol_unchecked);
                        ToastHelper.showToast(activity, hint);
                    }
                }
            }.enableCustomClick());
        }

        if (null != otherPhone) {
            // The label depends only on isVerifyFlow(). The click handler below makes its own
            // choice by the exact BindFlow value.
            int resId = pageInfo.status.isVerifyFlow() ? R.string.mobile_link__sms_verify : R.string.mobile_link__link_other_phone;
            otherPhone.setText(resId);
            otherPhone.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    // 其他方式
                    switch (pageInfo.status) {
                        // The verify flows go to SMS verification, keeping the same status, key
                        // and callback.
                        case Verify:
                        case Status_Verify:
                            navigator.showPage(LinkTaskFactory.createVerifySms(pageInfo.status, pageInfo.key, pageInfo.callback));
                            break;
                        // The update-type flows and plain Status always go to entering another
                        // number, even when a history number exists.
                        case Update:
                        case Verify_Update:
                        case Status_Update:
                        case ForceUpdate:
                        case Status:
                            navigator.showPage(LinkTaskFactory.createOtherMobile(pageInfo.status, pageInfo.key, pageInfo.callback));
                            break;
                        // Any other flow prefers the history-phone page when a history number is
                        // stored. TextUtils.isEmpty treats both null and "" as missing, so for
                        // example a null history number leads to the other-mobile page.
                        default:
                            if (!TextUtils.isEmpty(RelatedLoginState.getInstance().getHistoryMobileNum())) {
                                navigator.showPage(LinkTaskFactory.createHistoryPhone(pageInfo.status, pageInfo.key, pageInfo.callback));
                            } else {
                                navigator.showPage(LinkTaskFactory.createOtherMobile(pageInfo.status, pageInfo.key, pageInfo.callback));
                            }
                            break;
                    }
                }
            }.enableCustomClick());
        }

        if (null != currentPhone) {
            // The prefetched number fills the "local phone is" text.
            String prefetchedMobile = RelatedLoginState.getInstance().getPrefetchedMobileNum();
            // The prefetched number is passed in as the string's format argument without
            // PhoneFormat, unlike the bound-number pages.
            String hint = activity.getString(R.string.mobile_link__local_phone_is, prefetchedMobile);
            currentPhone.setText(hint);
        }

        if (null != checkbox) {
            // Toggling only plays a sound and tracks "agree" or "disagree". The checked state
            // itself is read later, at confirm time.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SoundPlayer.getInstance().playClickSound();
                    // 增加埋点（选中）
                    AnalyticsTracker.getInstance().trackPageClick(activity, isChecked ? "agree" : "disagree");
                }
            });
        }
        if (null != checkbox && null != checkboxRegion) {
            // Tapping the row flips the checkbox. setChecked with a changed value fires the
            // listener above, so these taps also play the sound and are tracked.
            checkboxRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox.setChecked(!checkbox.isChecked());
                }
            });
        }

        if (null != checkbox && null != protocolLabel) {
            protocolLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox.setChecked(!checkbox.isChecked());
                }
            });
            // A transparent highlight stops the label from flashing a background colour when the
            // link span is tapped.
            protocolLabel.setHighlightColor(activity.getResources().getColor(android.R.color.transparent)); // 取消点击时背景色
            LinkSession session = RelatedLoginState.getInstance().session;
            // The entry can be null when ydConfig has no item for the session's configKey; the
            // link text then gets no title, and the click does nothing.
            final ConfigResponse.YdConfigEntry entry = RelatedLoginState.getInstance().getLoginInfo().ydConfig.get(session.operatorName);

            String protocolMsg = activity.getString(R.string.mobile_link__read_and_agree);
            StringBuilder builder = new StringBuilder();
            builder.append(protocolMsg);

            // start and end bracket only the entry title inside the text. For example, a prefix of
            // length 6 and a title "ABC" give the span 6 to 9. With no entry the span is empty,
            // because start equals end.
            int start = builder.length();
            builder.append(null != entry ? entry.title : "");
            int end = builder.length();
            LinkSpanHelper.setLinkText(protocolLabel, builder.toString(), new LinkSpanHelper.LinkRule(start, end, ColorResolver.getColor(activity, R.color.mobile_link__font_h4),
                    new CustomClickListener() {
                        @Override
                        public void onCustomClick(View v) {
                            // Does nothing unless the entry exists and has a non-empty url. Only
                            // then does it open the agreement page and track "service_rule".
                            if (null != entry && !TextUtils.isEmpty(entry.url)) {
                                navigator.showPage(LinkTaskFactory.createAgreement(pageInfo.status, entry.url, pageInfo.key, pageInfo.callback));
                                AnalyticsTracker.getInstance().trackPageClick(activity, "service_rule");
                            }
                        }
                    }.enableCustomClick()));
        }
    }

    @Override
    public final String getPageName() {
        // Verify flows report "bm_verify_onepass"; all others report "bm_onepass".
        return pageInfo.status.isVerifyFlow() ? "bm_verify_onepass" : "bm_onepass";
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__yd_phone;
    }
}
