/*
 * Shows a warning message taken from pageInfo.tag. Its confirm button ends the flow with
 * finishWithCode(106). The page reports no page name.
 */
package com.netease.mobile.link.bind.input;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.widget.CustomClickListener;

/**
 * 警告信息
 */
public class WarnPage extends BasePage {
    @Override
    public final void bindView(View contentView) {
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_mobile_link__confirm);
        if (null != btnConfirm) {
            // Unlike the other pages here, confirming ends the flow through finishWithCode with a
            // fixed code instead of finish().
            btnConfirm.setOnClickListener(new CustomClickListener() {
                @Override
                public void onCustomClick(View v) {
                    // 确认
                    pageInfo.callback.finishWithCode(106);
                }
            }.enableCustomClick());
        }

        TextView warnMessage = (TextView) contentView.findViewById(R.id.tv_mobile_link__msg);
        if (null != warnMessage) {
            warnMessage.setText(pageInfo.tag);
        }
    }

    @Override
    public final String getPageName() {
        return null;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__warn_view;
    }
}
