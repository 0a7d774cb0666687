/*
 * Shows a full-page web view for the URL in pageInfo.tag. createView inflates the layout itself,
 * wires the home button to navigator.goBack and hides that button when pageInfo.hint is empty. It
 * then calls bindView, which loads the URL and registers the WebViewEx with a WebConfig and this
 * page as its TitleListener. In the GuideInLogin flow the guide timer is told the user is on the
 * web page at creation, and that they have left it in onDestroy. onShow and onShown both apply the
 * immersive layout, and onClose goes back.
 */
package com.netease.mobile.link.bind.input;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mobile.link.BindFlow;
import com.netease.mobile.link.R;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.login.RelatedLoginState;
import com.netease.mobile.link.pages.BasePage;
import com.netease.mobile.link.relatelogin.NonForceGuideTimer;
import com.netease.mobile.link.web.TitleListener;
import com.netease.mobile.link.web.WebConfig;
import com.netease.mobile.link.web.WebViewEx;
import com.netease.mobile.link.widget.CustomClickListener;
import com.netease.mobile.link.widget.immerse.ImmerseUtils;

public class WebAgreementPage extends BasePage implements TitleListener {

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // Paired with setOnWebPage(false) in onDestroy under the same status check, so the timer's
        // web-page flag is set and cleared in the same flows.
        if (pageInfo.status == BindFlow.GuideInLogin) {
            // 通知定时器当前处于网页
            NonForceGuideTimer.getInstance().setOnWebPage(true);
        }

        // Inflates the same layout that getLayoutRes returns, but directly here, so the back
        // button can be set up before bindView runs.
        View contentView = inflater.inflate(R.layout.mobile_link__web_page, container, false);

        // 添加返回按钮
        View view = contentView.findViewById(R.id.mobile_link__action_home);
        // This view is used without a null check, so the layout must contain the home button.
        view.setOnClickListener(new CustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                navigator.goBack();
            }
        }.enableCustomClick());

        // The button stays visible only when a hint is given. Its click handler stays attached
        // either way.
        if (TextUtils.isEmpty(pageInfo.hint)) {
            // 隐藏返回按钮
            view.setVisibility(View.GONE);
        }

        bindView(contentView);

        return contentView;
    }

    @Override
    public final void onShow() {
        super.onShow();
        applyLandscapeLayout(); // 配置沉浸式效果
    }

    @Override
    public final void bindView(View contentView) {
        WebViewEx webView = (WebViewEx) contentView.findViewById(R.id.mobile_link__web);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // 目标链接
        String url = pageInfo.tag;
        // The URL is loaded before the WebViewEx is registered with its config and title listener.
        webView.loadUrl(url);

        boolean landscape = ViewUtils.isLandscapeConfig(activity);
        // WebConfig gets the landscape state from the current configuration, a fixed version
        // string and the debug flag. Passing this page as the listener routes page titles to
        // onTitleReceived.
        webView.registered(activity, activity.getAssets(), new WebConfig(landscape, "a1.9.0", RelatedLoginState.getInstance().debug), RelatedLoginState.createStringList(), this);
    }

    @Override
    public final void onTitleReceived(String title) {
        // Null or empty titles are ignored, so the existing title text stays. The title view is
        // looked up in the activity; if it is missing, nothing happens.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        TextView titleView = (TextView) (activity.findViewById(R.id.mobile_link__title));
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
    }

    private void applyLandscapeLayout() {
        // Landscape is read here from a boolean resource, while bindView uses
        // ViewUtils.isLandscapeConfig; the two are separate sources.
        boolean landscape = activity.getResources().getBoolean(R.bool.mobile_link__config_landscape);
        if (landscape) {
            // In landscape the immersive insets are applied only when hasImmersiveFlags is true.
            // In portrait the immersive state is always cleared.
            if (!hasImmersiveFlags()) {
                // 未设置全屏布局标志，不做处理
                return;
            }
            // 沉浸式布局
            ImmerseUtils impl = ImmerseUtils.get(activity);
            View statusView = activity.findViewById(R.id.mobile_link__action_home);
            View contentView = activity.findViewById(R.id.mobile_link__content);

            impl.apply(activity, activity.getWindow(), new ImmerseUtils.Entry[]{new ImmerseUtils.Entry(statusView, 1),
                    new ImmerseUtils.Entry(contentView, 3)});
        } else {
            // 关闭沉浸式状态栏
            ImmerseUtils impl = ImmerseUtils.get(activity);
            impl.clear(activity, activity.getWindow());
        }
    }

    private boolean hasImmersiveFlags() {
        // On API level 28 (P) and above, the decor view's system UI flags decide the result. For
        // example, with neither LAYOUT_FULLSCREEN nor LAYOUT_HIDE_NAVIGATION set, it returns false
        // and applyLandscapeLayout returns early. Below API 28 it always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = activity.getWindow().getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            if ((visibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                    || (visibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
                // 已设置全屏布局标志
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final void onShown() {
        super.onShown();
        // The layout is applied again here as well as in onShow, after the base class's onShown.
        applyLandscapeLayout();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Clears the flag set in createView, so the timer no longer treats the user as being on
        // the web page.
        if (pageInfo.status == BindFlow.GuideInLogin) {
            // 通知定时器已离开网页
            NonForceGuideTimer.getInstance().setOnWebPage(false);
        }
    }

    @Override
    public final String getPageName() {
        return null;
    }

    @Override
    public final void onClose() {
        // 退出网页
        navigator.goBack();
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.mobile_link__web_page;
    }
}
