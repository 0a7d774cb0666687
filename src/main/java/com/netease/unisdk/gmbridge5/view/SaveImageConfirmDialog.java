package com.netease.unisdk.gmbridge5.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.netease.unisdk.gmbridgelib.R;

/** Asks whether to save the image the user pressed long on the GM page. */
public class SaveImageConfirmDialog {
    private final Dialog mDialog;

    public SaveImageConfirmDialog(Context context) {
        mDialog = new Dialog(context, R.style.uni_gm_AppCompat_dialog);
        mDialog.setContentView(R.layout.uni_gm_save_image_dialog);
    }

    public void showOfSaveImageDialog(View.OnClickListener save, View.OnClickListener cancel) {
        mDialog.findViewById(R.id.uni_gm_save_btn).setOnClickListener(save);
        mDialog.findViewById(R.id.uni_gm_cancel_btn).setOnClickListener(cancel);
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
