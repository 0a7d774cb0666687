package com.netease.mobile.link.pages;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.netease.mobile.link.R;
import com.netease.mobile.link.bind.input.WebAgreementPage;
import com.netease.mobile.link.helper.ViewUtils;

import java.util.HashMap;

/**
 * Switches pages by adding one PageFragment per page key into a single container and
 * remembers every page shown by key.
 */
public final class PageNavigator {

    private final HashMap<String, PageInfo> pagesByName;
    private final HashMap<String, PageFragment> fragmentsByName = new HashMap<>();

    private Activity activity;
    private Fragment currentFragment;
    PageInfo current;

    public PageNavigator(Activity activity) {
        this.activity = activity;
        pagesByName = new HashMap<>();
    }

    /**
     * Back action: shows the page whose key equals the current page's hint; does nothing when the
     * hint names no page shown so far.
     */
    public final void goBack() {
        if (null == current) {
            return;
        }

        // hint holds the key of the page to go back to
        PageInfo page = pagesByName.get(current.hint);
        if (null != page) {
            showPage(page);
        }
    }

    /**
     * Returns early when the activity is gone, pageInfo is null, or the same key is already
     * current, so repeated taps do not stack fragments.
     */
    public final synchronized void showPage(PageInfo pageInfo) {
        if (ViewUtils.isActivityGone(activity)) {
            return;
        }

        if (null == pageInfo || (null != current && TextUtils.equals(current.key, pageInfo.key))) {
            return;
        }

        ViewUtils.hideKeyboard(activity);

        FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();

        PageFragment fragment = fragmentsByName.get(pageInfo.key);
        // The hidden fragment of this key is shown again for the same PageInfo (back); a new
        // PageInfo for the key gets a new fragment in place of the old one.
        if (null != fragment && (null == fragment.page || fragment.page.pageInfo != pageInfo)) {
            ft.remove(fragment);
            fragment = null;
        }
        if (null == fragment) {
            fragment = new PageFragment();
        }
        fragment.navigator = this;

        if (null != currentFragment && currentFragment != fragment) {
            // Pages with a back hint are hidden so they can be returned to; pages without a hint
            // and the web agreement page are removed.
            if (null != current.hint && !WebAgreementPage.class.getName().equals(current.className)) {
                ft.hide(currentFragment);
            } else {
                ft.remove(currentFragment);
                fragmentsByName.remove(current.key);
            }
        }

        if (fragment.isAdded()) {
            ft.show(fragment).commitAllowingStateLoss();

            if (null != fragment.page) {
                fragment.page.onShown();
            }
        } else {
            ft.add(R.id.fl_mobile_link__content, fragment);
            // State loss is allowed so navigation from async callbacks does not throw after
            // onSaveInstanceState.
            ft.commitAllowingStateLoss();
        }

        // current is set after the transaction is queued; the fragment reads it in onCreateView,
        // which runs later.
        current = pageInfo;
        currentFragment = fragment;
        fragmentsByName.put(pageInfo.key, fragment);

        // Later entries with the same key replace earlier ones.
        pagesByName.put(current.key, current);
    }
}
