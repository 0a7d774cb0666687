// Stand-in for the maker's MCount SDK listener (not available here): the page name of a click.
package com.netease.mcount.listener;

import android.content.Context;

public interface ITrackerHelper {
    String getTrackName(Context context);
}
