// Stand-in for the vivo union SDK's channel info (vivo's SDK, not served): the store that
// installed the app, "" where none is known.
package com.vivo.unionsdk.channel;

import android.content.Context;

public class ChannelInfo {
    private static final ChannelInfo instance = new ChannelInfo();
    private Context context;

    public static ChannelInfo getInstance() {
        return instance;
    }

    /** Called as the SDK starts. */
    public void attach(Context appContext) {
        context = appContext;
    }

    public String getChannel() {
        if (context == null) {
            return "";
        }
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
