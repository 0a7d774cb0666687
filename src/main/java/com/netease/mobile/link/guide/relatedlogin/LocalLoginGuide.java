/*
 * A guide page that offers one-tap linking with the phone number prefetched in the shared
 * RelatedLoginState. The confirm button works only while the agreement toggle is checked. It first
 * gets a quick-login token and secret from QuickLoginTokenTask, then sends an UpdateRequest built
 * from the session snapshot and this page's status through LoginStateTask, and on success shows a
 * success page. "Others" moves to the SMS guide with the same status, key and callback. The
 * protocol line shows the agreement title configured for the session's operator, and tapping that
 * title opens the agreement page.
 */
package com.netease.mobile.link.guide.relatedlogin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.TagParser;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.task.QuickLoginTokenTask;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.ColorResolver;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.LinkSpanHelper;
import com.netease.mobile.link.widget.SoundPlayer;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

public class LocalLoginGuide extends BasePage {
    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__yd_phone_related_login;
    }

    @Override
    public final String getPageName() {
        return "login_bm_local";
    }

    @Override
    public final boolean isForceGuide() {
        return true;
    }

    @Override
    public final void bindView(View view) {
        String guideText = RelatedLoginState.getInstance().getGuideText();
        TextView textView = (TextView) view.findViewById(R.id.tv_mobile_link__hint);
        // The guide text comes from the shared RelatedLoginState, so it is the same text
        // SmsLoginGuide shows.
        TagParser.setTaggedText(textView, guideText);

        TextView phoneTextView = (TextView) view.findViewById(R.id.tv_mobile_link__current_phone);

        Button confirm = (Button) view.findViewById(R.id.btn_mobile_link__confirm);
        TextView others = (TextView) view.findViewById(R.id.btn_mobile_link__others);
        TextView protocol = (TextView) view.findViewById(R.id.mobile_link__protocol);
        final ToggleButton checkBox = (ToggleButton) view.findViewById(R.id.mobile_link__checkbox);
        View checkBoxArea = view.findViewById(R.id.ll_mobile_link__checkbox_area);

        confirm.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Nothing goes to the network until the agreement is checked; an unchecked toggle
                // only produces a toast.
                if (checkBox.isChecked()) {
                    new QuickLoginTokenTask(activity, new ResultCallback<QuickLoginTokenTask.TokenResult>() {
                        @Override
                        public void onResult(CallResult<QuickLoginTokenTask.TokenResult> result) {
                            if (result.success) {
                                // The progress indicator appears only after the token step
                                // succeeds, and the LoginStateTask callback dismisses it.
                                ProgressManager.getInstance().show(activity);
                                LinkSession linkSession = RelatedLoginState.getInstance().session;
                                // prevMobileNum is copied from the session onto the request before
                                // the token fields are attached.
                                UpdateRequest request = new UpdateRequest(linkSession.getLoginSnapshot(), pageInfo.status);
                                request.prevMobileNum = linkSession.prevMobileNum;
                                // The request passed to the task is whatever withYdToken returns
                                // after it adds the account type and the token and secret from the
                                // first task.
                                new LoginStateTask(request.withYdToken(RelatedLoginState.getInstance().accountType, result.data.token, result.data.secret),
                                        new ResultCallback<UpdateResponse>() {
                                            @Override
                                            public void onResult(CallResult<UpdateResponse> result) {
                                                // The indicator is dismissed before branching, so it
                                                // closes on both success and failure.
                                                ProgressManager.getInstance().dismiss();
                                                if (result.success) {
                                                    // The callback's local pageInfo hides the field, so
                                                    // the outer page is named explicitly to reuse its
                                                    // status and callback.
                                                    PageInfo pageInfo = LinkTaskFactory.createSuccess(LocalLoginGuide.this.pageInfo.status, LocalLoginGuide.this.pageInfo.callback);
                                                    navigator.showPage(pageInfo);
                                                } else {
                                                    ToastHelper.showToast(activity, result.message);
                                                }
                                            }
                                        }
                                ).start();
                            } else {
                                ToastHelper.showToast(activity, result.message);
                            }
                        }
                    }).start();
                } else {
                    ToastHelper.showToast(activity, activity.getString(R.string.mobile_link__error_protocol_unchecked));
                }
            }
        }.enableCustomClick());

        others.setText(R.string.mobile_link__link_other_phone);
        others.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The SMS guide gets pageInfo.key as well as the status and callback; the success
                // page gets only the status and callback.
                navigator.showPage(LinkTaskFactory.createSmsLoginGuide(pageInfo.status, pageInfo.key, pageInfo.callback));
            }
        }.enableCustomClick());

        String prefetchedMobile = RelatedLoginState.getInstance().getPrefetchedMobileNum();
        // The prefetched number is shown as stored, without PhoneFormat.
        phoneTextView.setText(prefetchedMobile);

        // This listener also fires when the area or protocol taps below call setChecked. Each
        // toggle therefore plays the click sound and logs "agree" or "disagree".
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundPlayer.getInstance().playClickSound();
                AnalyticsTracker.getInstance().trackPageClick(activity, isChecked ? "agree" : "disagree");
            }
        });

        // The whole checkbox area toggles the state. This makes the target larger than the
        // ToggleButton itself.
        checkBoxArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        // A transparent highlight keeps a pressed link span from drawing a coloured box.
        protocol.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        final LinkSession linkSession = RelatedLoginState.getInstance().session;
        // The agreement entry is looked up by the session's operator name and is null when the
        // config has no entry for that operator.
        final ConfigResponse.YdConfigEntry ydEntry = RelatedLoginState.getInstance().getLoginInfo().ydConfig.get(linkSession.operatorName);
        // The protocol title follows the prefix and is rendered as a clickable span.
        StringBuilder stringBuilder = new StringBuilder(activity.getString(R.string.mobile_link__read_and_agree));
        // start marks where the title begins. For example, a 7-character prefix and a 10-character
        // title give a span from 7 to 17. With a null entry the title is empty and the span has
        // zero length.
        int start = stringBuilder.length();
        stringBuilder.append(ydEntry == null ? "" : ydEntry.title);
        LinkSpanHelper.setLinkText(protocol, stringBuilder.toString(), new LinkSpanHelper.LinkRule(start, stringBuilder.length(), ColorResolver.getColor(activity, R.color.mobile_link__font_h4), new CustomClickListener() {
            @Override
            public void onCustomClick(View widget) {
                // Without an entry or a non-empty URL the tap does nothing and nothing is tracked.
                if (ydEntry != null && !TextUtils.isEmpty(ydEntry.url)) {
                    navigator.showPage(LinkTaskFactory.createAgreement(pageInfo.status, ydEntry.url, pageInfo.key, pageInfo.callback));
                    AnalyticsTracker.getInstance().trackPageClick(activity, "service_rule");
                }
            }
        }.enableCustomClick()));
    }
}
