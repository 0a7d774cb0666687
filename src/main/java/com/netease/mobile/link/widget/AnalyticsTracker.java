package com.netease.mobile.link.widget;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.MCountAgent;
import com.netease.mcount.listener.ITrackerHelper;

import java.util.HashMap;

/**
 * Link的流量打点类。
 * <p>基于mcount实现。
 */
public final class AnalyticsTracker{
    private static AnalyticsTracker instance;
    public boolean initialized = false;
    public String appKey;
    public String productName;
    /** 公共信息*/
    public final HashMap<String, Object> basicEventInfo = new HashMap<String, Object>();

    /**
     * Synchronized lazy init, so all callers share a single tracker.
     */
    public static synchronized AnalyticsTracker getInstance() {
    	if (instance != null) {
    		return instance;
    	}
        instance = new AnalyticsTracker();
        return instance;
    }

    public final MCountAgent getMCount() {
    	// The agent is looked up with the current appKey and productName on each call, so they must be
    	// set before any tracking.
    	return MCountAgent.getInstance(appKey, productName);
    }

    /**
     * 主动打点进入一个页面
     */
    public final void trackPageSwitch(Context context, String name) {
        final MCountAgent agent = getMCount();
        agent.logPageSwitch(context, name);
    }


    /**
     * 打点一个button点击事件
     *
     * @param pageName 页面label
     * @param event 事件label
     */
    public final void trackClick(Context context, String pageName, String event) {
    	// Clicks with an empty page or event name are dropped and never logged.
    	if (TextUtils.isEmpty(pageName)) return;
    	if (TextUtils.isEmpty(event)) return;

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("page_name", pageName);
        properties.put("button_name", event);
        getMCount().logEvent(context, "click", properties);
    }

    public final synchronized void setUserId(String id) {
		// Every change resends the whole basicEventInfo map to the agent; passing null removes user_id
		// from it.
		if (id != null) {
	    	basicEventInfo.put("user_id", id);
			getMCount().setBasicEventInfoMap(basicEventInfo);
		} else {
	    	basicEventInfo.remove("user_id");
			getMCount().setBasicEventInfoMap(basicEventInfo);
		}
    }

	public final void trackPageClick(Context context, String event) {
		// Only contexts that implement ITrackerHelper supply a page name; for any other context
		// the click is not logged.
		if (context instanceof ITrackerHelper) {
	        trackClick(context, ((ITrackerHelper) context).getTrackName(context), event);
		}
	}

	public final String getCurrentTransactionId() {
    	// When tracking is disabled, this returns null without creating an agent.
    	if (!initialized) return null;
		return getMCount().getCurrentTransactionId();
	}
}
