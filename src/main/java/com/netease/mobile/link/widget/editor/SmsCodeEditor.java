/*
 * Extends the clearable input helper for an SMS code field and adds a send button whose clicks go
 * to the supplied handler. startCountdown starts a countdown timer that drives the button text,
 * makes the button unclickable and switches its text color. When the countdown finishes, the
 * listener cancels the timer, makes the button clickable again, restores the other color and shows
 * the send-again text.
 */
package com.netease.mobile.link.widget.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.skin.SkinManager;
import com.netease.mobile.link.widget.CountdownTextTimer;

public final class SmsCodeEditor extends ClearableInputHelper {

    final CountdownTextTimer countdownTimer;
    final TextView sendSmsButton;
    final Resources resources;

    public SmsCodeEditor(final Activity activity,
                         final View container,
                         View.OnClickListener getVerifyCodeHandler,
                         View.OnClickListener doneHandler) {
        super((EditText) container.findViewById(R.id.mobile_link__sms),
            container.findViewById(R.id.mobile_link__delete),
            doneHandler);

        resources = container.getResources();
        this.sendSmsButton = (TextView) container.findViewById(R.id.mobile_link__get_sms);
        this.sendSmsButton.setClickable(true);
        // With a null handler the button is still clickable but has no listener attached.
        if (getVerifyCodeHandler != null) {
            this.sendSmsButton.setOnClickListener(getVerifyCodeHandler);
        }

        this.countdownTimer = new CountdownTextTimer(activity, this.sendSmsButton, new CountdownTextTimer.OnCountdownFinishListener() {
            @Override
            public void onCountdownFinished() {
                // countdownTimer is assigned by this same statement, but the callback runs only
                // after start, so the field is set by then.
                countdownTimer.cancel();
                sendSmsButton.setClickable(true); // 重新发送验证
                SkinManager.getInstance(activity).applyTextColor(sendSmsButton, R.color.mobile_link__font_h9);
                sendSmsButton.setText(resources.getString(R.string.mobile_link__send_again));
            }
        });
    }

    public final void startCountdown(Context context) {
        // 开始倒计时，期间禁用获取验证码按钮
        countdownTimer.start();
        // Nothing here checks whether a countdown is already running, so a second call starts the
        // timer again.
        sendSmsButton.setClickable(false);
        SkinManager.getInstance(context).applyTextColor(sendSmsButton, R.color.mobile_link__font_h1);
    }
}
