/*
 * Shows a two-item list dialog, with camera labels or gallery labels depending on forCamera, and
 * reports IMAGE, VIDEO or CANCEL to the listener.
 */
package com.netease.ntunisdk.piclib.view;

import android.app.AlertDialog;
import android.content.Context;

import com.netease.ntunisdk.piclib.utils.ResUtil;

/**
 * 选择拍照/录像（相机）或图片/视频（其他应用）
 */
public class ChooseDialog {

    public interface ChooseClickListener {
        enum ClickType {IMAGE, VIDEO, CANCEL}

        void onClick(ClickType type);
    }

    private final Context context;
    private final boolean forCamera;
    private final ChooseClickListener listener;

    public ChooseDialog(Context context, boolean forCamera, ChooseClickListener listener) {
        this.context = context;
        this.forCamera = forCamera;
        this.listener = listener;
    }

    public void show() {
        String[] items = forCamera
                ? new String[]{ResUtil.getString(context, "picedit_take_photo"), ResUtil.getString(context, "picedit_take_video")}
                : new String[]{ResUtil.getString(context, "picedit_choose_image"), ResUtil.getString(context, "picedit_choose_video")};
        // An array so the lambdas can set it; an item click also dismisses the dialog, and this
        // flag stops the dismiss listener from reporting CANCEL on top of the choice.
        final boolean[] chosen = {false};
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    chosen[0] = true;
                    // Index 0 is the image item and 1 the video item in either label set.
                    listener.onClick(which == 0 ? ChooseClickListener.ClickType.IMAGE : ChooseClickListener.ClickType.VIDEO);
                })
                .setNegativeButton(ResUtil.getString(context, "picedit_cancel"), null)
                .setOnDismissListener(dialog -> {
                    // Any close without a choice, such as the cancel button or the back key,
                    // reports CANCEL.
                    if (!chosen[0]) {
                        listener.onClick(ChooseClickListener.ClickType.CANCEL);
                    }
                })
                .show();
    }
}
