/*
 * Base for every page of the link flow. create builds a page by reflection from PageInfo.className
 * and injects activity, navigator and pageInfo. createView wraps the subclass layout in a common
 * frame with back and close buttons, then calls bindView. PageFragment drives the lifecycle hooks,
 * and PageNavigator calls onShown when it re-shows a hidden page.
 */
package com.netease.mobile.link.pages;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobile.link.R;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.widget.CustomClickListener;

public abstract class BasePage {

    public Activity activity;
    public PageNavigator navigator;
    public PageInfo pageInfo;

    private View backButton;
    protected View closeButton;

    /**
     * Needs a public no-argument constructor. Any failure, such as an unknown class or a type that
     * is not a BasePage, is logged and yields null, which makes PageFragment finish the activity.
     */
    public static BasePage create(Activity activity, PageInfo pageInfo, PageNavigator navigator) {
        try {
            Class<?> clazz = Class.forName(pageInfo.className);
            BasePage ret = (BasePage) clazz.newInstance();

            ret.activity = activity;
            ret.navigator = navigator;
            ret.pageInfo = pageInfo;

            return ret;
        } catch (Exception e) {
            Logger2.logThrowable(e);
        }

        return null;
    }

    public View createView(LayoutInflater layout, ViewGroup parent) {
        View view = layout.inflate(R.layout.mobile_link__fragment_layout, parent, false);

        backButton = view.findViewById(R.id.iv_mobile_link__back);
        // Back always goes through navigator.goBack, which uses this page's hint.
        backButton.setOnClickListener(new CustomClickListener() {

            @Override
            public final void onCustomClick(View v) {
                navigator.goBack();
            }
        }.enableCustomClick());

        // With a null or empty hint, goBack would find no page to show, so back starts hidden.
        if (TextUtils.isEmpty(pageInfo.hint)) {
            backButton.setVisibility(View.GONE);
        }

        closeButton = view.findViewById(R.id.iv_mobile_link__close);
        // Close is hidden only when the subclass reports a forced guide and the guide response is
        // non-forced. The listener is attached either way.
        if (isForceGuide() && RelatedLoginState.getInstance().guideResp.isNonForceGuide()) {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new CustomClickListener() {

            @Override
            public final void onCustomClick(View v) {
                onClose();
            }
        }.enableCustomClick());

        LayoutInflater inflater = layout;
        View pageLayout = inflater.inflate(getLayoutRes(), (ViewGroup) view.findViewById(R.id.fl_mobile_link__fragment_content), true);
        // bindView runs after the content is inflated into the frame, so subclasses look up their
        // views in pageLayout.
        bindView(pageLayout);
        return view;
    }

    public void onShow() {
    }

    protected abstract void bindView(View view);

    public void onShown() {
        updateBackVisibility();
    }

    /**
     * Called by PageFragment when the page is shown again. It does nothing before createView has
     * found the button.
     */
    final void updateBackVisibility() {
        if (null == backButton) {
            return;
        }

        if (TextUtils.isEmpty(pageInfo.hint)) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    public void onDestroy() {
    }

    public abstract String getPageName();

    protected abstract int getLayoutRes();

    protected boolean isForceGuide() {
        return false;
    }

    protected void onClose() {
        // By default, closing reports a skip through the flow's callback.
        pageInfo.callback.onSkip();
    }
}
