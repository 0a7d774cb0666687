/*
 * Opens the history-tracked preferences store named "m_link_config" using the context from
 * RelatedLoginState's app info.
 */
package com.netease.mobile.link.store;

import com.netease.mobile.link.login.RelatedLoginState;

/**
 * 独立的LinkSDK SharedPreferences 存储。
 */
public final class LinkConfigStore extends PrefsHistoryStore {

    public LinkConfigStore() {
        super(RelatedLoginState.getInstance().getAppInfo().context, "m_link_config");
    }

}
