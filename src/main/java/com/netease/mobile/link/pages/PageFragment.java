/*
 * Hosts one BasePage inside a support Fragment. PageNavigator sets navigator before adding the
 * fragment, onCreateView builds the page for navigator.current, and later lifecycle events are
 * forwarded to the page. On resume and when un-hidden, it reports the page name to
 * MobileLinkActivity and to analytics.
 */
package com.netease.mobile.link.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.mobile.link.MobileLinkActivity;
import com.netease.mobile.link.widget.AnalyticsTracker;

public final class PageFragment extends Fragment {

    private Activity activity;

    /**
     * PageNavigator compares page.pageInfo with the requested PageInfo to decide whether to reuse
     * this fragment. page stays null if creation fails.
     */
    BasePage page;
    PageNavigator navigator;

    @Override
    public final void onAttach(Context c) {
        super.onAttach(c);
        activity = (Activity) c;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the navigator was never set.
        if (null == navigator) {
            return null;
        }

        // navigator.current already names this page because showPage assigns it right after
        // committing, and the commit is applied later.
        page = BasePage.create(activity, navigator.current, navigator);
        if (null == page) {
            // A page that cannot be built ends the whole activity.
            activity.finish();
            return null;
        }

        LayoutInflater layout = activity.getLayoutInflater();
        return page.createView(layout, container);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (null != page) {
            // Page cleanup is tied to the view's destruction, not to the fragment's.
            page.onDestroy();
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Back visibility is recomputed only when the fragment becomes visible again, and the
        // page name is pushed again as onResume does.
        if (null != page && !hidden) {
            page.updateBackVisibility();
            if (activity instanceof MobileLinkActivity) {
                ((MobileLinkActivity) activity).setPageName(page.getPageName());
            }
            if (!TextUtils.isEmpty(page.getPageName())) {
                AnalyticsTracker.getInstance().trackPageSwitch(activity, page.getPageName());
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (null != page) {
            // onShow runs on every resume, before the name is reported.
            page.onShow();

            String pageName = page.getPageName();
            if (activity instanceof MobileLinkActivity) {
                ((MobileLinkActivity) activity).setPageName(pageName);
            }

            if (!TextUtils.isEmpty(pageName)) {
                AnalyticsTracker.getInstance().trackPageSwitch(activity, pageName);
            }
        }
    }
}
