/*
 * Runs the one-tap phone binding page, which shows the prefetched number, an operator-specific
 * agreement link and a consent checkbox that gates the confirm button. Confirming fetches a
 * quick-login token and asks for confirmation with showConfirmDialog. It then sends an
 * UpdateRequest carrying the account type, token and secret through LoginStateTask and opens the
 * success page on success. The other-phone link falls back to the SMS page, and the static
 * showConfirmDialog also serves PhoneSmsPage.
 */
package com.netease.mobile.link.rolelogin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mobile.link.LinkTaskFactory;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.TagParser;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.login.LinkSession;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.task.LoginStateTask;
import com.netease.mobile.link.task.QuickLoginTokenTask;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.bindmobile.UpdateRequest;
import com.netease.mobile.link.bindmobile.UpdateResponse;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.pages.PageInfo;
import com.netease.mobile.link.widget.AnalyticsTracker;
import com.netease.mobile.link.widget.ColorResolver;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.LinkSpanHelper;
import com.netease.mobile.link.widget.SafeDialog;
import com.netease.mobile.link.widget.SoundPlayer;
import com.netease.mobile.link.widget.feedback.DialogInfo;
import com.netease.mobile.link.widget.feedback.ProgressManager;
import com.netease.mobile.link.widget.feedback.ToastHelper;

/**
 * 手机直接登录页
 */
public class YdPhoneLoginPage extends BasePage {

    /**
     * Formats content into the confirm tip and pairs onClickListener with the confirm label and a
     * no-op with the cancel label. It then either shows a non-cancelable dialog or runs an action
     * at once.
     */
    public static void showConfirmDialog(Activity aty, String content, final View.OnClickListener onClickListener) {
        final Activity activity = aty;

        int infoId = R.string.mobile_link__role_upgrade_confirm_tip;
        // content fills the template's placeholder, so the dialog shows whatever text the caller
        // passes; here that is the editor's text or the prefetched number.
        String message = String.format((activity.getString(infoId)), content);

        // The cancel action does nothing itself. It gives the cancel button a listener and makes
        // sure the fallback branch below always has a non-null negative action.
        View.OnClickListener noop = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        String positive = activity.getString(R.string.mobile_link__confirm);
        String negative = activity.getString(R.string.mobile_link__cancel);

        DialogInfo info = new DialogInfo(
                activity, message,
                positive, onClickListener,
                negative, noop);

        // Show the dialog only when it can be shown; otherwise run the first available action directly
        if (!ViewUtils.isActivityGone(info.activity) && !TextUtils.isEmpty(info.message)
                && (!TextUtils.isEmpty(info.positiveText) || !TextUtils.isEmpty(info.negativeText))) {
            // The dialog is created with the alert style, and its window is made transparent and
            // centered so only the layout's own background shows.
            Dialog dialog = new SafeDialog(info.activity, R.style.MobileLink_AlerterDialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // requestFeature must run before setContentView adds content; Android throws an
            // AndroidRuntimeException if it is called afterwards.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.mobile_link__alerter);
            dialog.show();
            // Storing the dialog records that it was shown, and the analytics check at the end
            // relies on this field.
            info.dialog = dialog;
            dialog.setOnDismissListener(new DialogInfo.DismissListener(info));
            // The dialog is not cancelable, so back presses and outside touches do not close it;
            // one of the buttons must be used.
            dialog.setCancelable(false);

            TextView messageView = (TextView) dialog.findViewById(R.id.mobile_link__alert_message);
            messageView.setMovementMethod(new ScrollingMovementMethod());
            TagParser.setTaggedText(messageView, info.message);

            Button confirmButton = (Button) dialog.findViewById(R.id.mobile_link__confirm);
            Button cancelButton = (Button) dialog.findViewById(R.id.mobile_link__cancel);
            View divider = dialog.findViewById(R.id.mobile_link__btn_divider);
            // setBackgroundTintMode exists only from API 21, so older devices keep the default
            // button background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                confirmButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                cancelButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            }
            // A missing label hides its button and also the divider, so a single button stands
            // alone without a separator. Both labels here come from resources, so normally both
            // buttons show.
            if (TextUtils.isEmpty(info.positiveText)) {
                confirmButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                confirmButton.setText(info.positiveText);
                confirmButton.setOnClickListener(new DialogInfo.ConfirmClickListener(info, dialog));
            }
            if (TextUtils.isEmpty(info.negativeText)) {
                cancelButton.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                cancelButton.setText(info.negativeText);
                cancelButton.setOnClickListener(new DialogInfo.CancelClickListener(info, dialog));
            }
        } else if (info.positiveListener != null) {
            info.positiveListener.onClick(null);
        } else if (info.negativeListener != null) {
            info.negativeListener.onClick(null);
        }

        // The tracking names are set after the buttons are wired. They are stored on the same info
        // object that the click and dismiss listeners hold.
        info.trackPage = "role_update_confirm";
        info.positiveTrackEvent = "confirm";
        info.negativeTrackEvent = "cancel";

        // A page switch is recorded only when a dialog was actually shown; the fallback path
        // records none.
        if (info.dialog != null) {
            AnalyticsTracker.getInstance().trackPageSwitch(info.activity, info.trackPage);
        }
    }

    @Override
    public void bindView(View contentView) {
        // As on the SMS page, a non-empty pageInfo.hint only hides the title and adds the top
        // margin. The hint text is always the fixed resource set below.
        if (!TextUtils.isEmpty(pageInfo.hint)) {

            contentView.findViewById(R.id.tv_mobile_link__title).setVisibility(View.GONE);

            View hint = contentView.findViewById(R.id.tv_mobile_link__hint);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hint.getLayoutParams();
            lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.mobile_link__space_40);
            hint.setLayoutParams(lp);
        }

        String hint = activity.getString(R.string.mobile_link__role_upgrade_link_new_hint);
        TextView hintView =  contentView.findViewById(R.id.tv_mobile_link__hint);
        TagParser.setTaggedText(hintView, hint);

        // Captured once for the operator lookup of the agreement link; the confirm path reads the
        // session again when the user confirms.
        final LinkSession session = RelatedLoginState.getInstance().session;

        // 获取元素并绑定事件-----------------------

        final TextView currentPhone = contentView.findViewById(R.id.tv_mobile_link__current_phone);
        final Button confirm = contentView.findViewById(R.id.btn_mobile_link__confirm);
        final TextView others = contentView.findViewById(R.id.btn_mobile_link__others);
        final TextView protocol = contentView.findViewById(R.id.mobile_link__protocol);
        final ToggleButton checkbox = contentView.findViewById(R.id.mobile_link__checkbox);
        final View checkboxArea = contentView.findViewById(R.id.ll_mobile_link__checkbox_area);

        confirm.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The checkbox gates the whole flow: when it is unchecked, the protocol warning is
                // shown and no token is requested.
                if (checkbox.isChecked()) {
                    new QuickLoginTokenTask(activity, new ResultCallback<QuickLoginTokenTask.TokenResult>() {
                        @Override
                        public void onResult(final CallResult<QuickLoginTokenTask.TokenResult> tokenResult) {
                            // A token failure shows its message and no dialog. On success the
                            // token data stays in tokenResult and is read only after the user
                            // confirms.
                            if (tokenResult.success) {
                                // The dialog shows the prefetched number, which is the same text displayed
                                // as the current phone on this page.
                                showConfirmDialog(activity, RelatedLoginState.getInstance().getPrefetchedMobileNum(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                QuickLoginTokenTask.TokenResult token = tokenResult.data;
                                                LinkSession session = RelatedLoginState.getInstance().session;
                                                ProgressManager.getInstance().show(activity);

                                                UpdateRequest request = new UpdateRequest(
                                                        session.getLoginSnapshot(), pageInfo.status);
                                                request.prevMobileNum = session.prevMobileNum;
                                                // As on the SMS path, prevMobileNum is set first and
                                                // the request returned by withYdToken is the one
                                                // sent. That request carries the account type plus
                                                // the token's token and secret.
                                                request = request.withYdToken(
                                                        RelatedLoginState.getInstance().accountType,
                                                        token.token,
                                                        token.secret
                                                );

                                                new LoginStateTask(request, new ResultCallback<UpdateResponse>() {
                                                    @Override
                                                    public void onResult(CallResult<UpdateResponse> result) {
                                                        ProgressManager.getInstance().dismiss();

                                                        // Success opens the success page with this page's
                                                        // status and callback; failure shows the server
                                                        // message and keeps the user here.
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
                            } else {
                                ToastHelper.showToast(activity, tokenResult.message);
                            }

                        }
                    }).execute();

                } else { // not checked
                    String warn = activity.getString(R.string.mobile_link__error_protocol_unchecked);
                    ToastHelper.showToast(activity, warn);
                }

            }
        }.enableCustomClick());

        others.setText(R.string.mobile_link__link_other_phone);
        others.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // Switches to the SMS page and passes this page's status, key and callback.
                navigator.showPage(LinkTaskFactory.createPhoneSms(pageInfo.status, pageInfo.key, pageInfo.callback));
            }
        }.enableCustomClick());

        // 整体设置-------------------------------
        currentPhone.setText(RelatedLoginState.getInstance().getPrefetchedMobileNum());

        // Fires on every state change, including those caused by the area and protocol taps below,
        // so each toggle plays the click sound and tracks agree or disagree.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SoundPlayer.getInstance().playClickSound();
                AnalyticsTracker.getInstance().trackPageClick(activity, isChecked ? "agree" : "disagree");
            }
        });

        // The surrounding area and the protocol text both flip the checkbox, which widens the tap
        // target beyond the box itself.
        checkboxArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setChecked(!checkbox.isChecked());
            }
        });

        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setChecked(!checkbox.isChecked());
            }
        });

        // A transparent highlight keeps the text from showing a colored background when the link
        // part is pressed.
        protocol.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));

        String prefix = activity.getString(R.string.mobile_link__read_and_agree);
        StringBuilder text = new StringBuilder(prefix);
        // start is the prefix length and end is the length after the title is appended, so the
        // link covers only the title. For example, a 5-character prefix and an 8-character title
        // give the range 5 to 13.
        final int start = text.length();

        ConfigResponse loginInfo = RelatedLoginState.getInstance().getLoginInfo();
        // The agreement entry is looked up by the session's operator name. With no entry the title
        // is empty, start equals end and the link range is empty.
        final ConfigResponse.YdConfigEntry entry = loginInfo.ydConfig.get(session.operatorName);

        String protocolText = entry != null ? entry.title : "";
        text.append(protocolText);

        int end = text.length();

        LinkSpanHelper.setLinkText(protocol, text.toString(),
                new LinkSpanHelper.LinkRule(
                        start,
                        end,
                        ColorResolver.getColor(activity, R.color.mobile_link__font_h4),
                        new CustomClickListener() {
                            @Override
                            public void onCustomClick(View v) {
                                // Only an entry with a non-empty url opens the agreement page and
                                // records the service_rule click; otherwise this listener does
                                // nothing.
                                if (entry != null && !TextUtils.isEmpty(entry.url)) {
                                    navigator.showPage(LinkTaskFactory.createAgreement(pageInfo.status, entry.url, pageInfo.key, pageInfo.callback));
                                    AnalyticsTracker.getInstance().trackPageClick(activity, "service_rule");
                                }
                            }
                        }.enableCustomClick())
        );
    }

    @Override
    public String getPageName() {
        return "role_login_bm_local";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.mobile_link__yd_phone_related_login;
    }

}
