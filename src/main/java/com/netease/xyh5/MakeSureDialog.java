package com.netease.xyh5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message with a confirm button and, where its text is given, a second (negative) button.
 */
public class MakeSureDialog {
    public interface onClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private final AlertDialog dialog;
    private onClickListener listener;

    public MakeSureDialog(Activity ctx, String message, String negativeText, String positiveText, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                });
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        }
        dialog = builder.create();
    }

    public void setDialogClickListener(onClickListener listener) {
        this.listener = listener;
    }

    public void show(boolean show) {
        if (show) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }
}
