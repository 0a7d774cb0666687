// Stand-in for the maker's extend SDK's network-card helper (not available here): it keeps the
// extend channel it answers through.
package com.netease.ntunisdk.extend;

import com.netease.ntunisdk.SdkExtend;

public class NetworkCardInfo {
    private static final NetworkCardInfo INSTANCE = new NetworkCardInfo();
    private SdkExtend sdkExtend;

    public static NetworkCardInfo getInstance() {
        return INSTANCE;
    }

    public void setSdkExtend(SdkExtend sdkExtend) {
        this.sdkExtend = sdkExtend;
    }
}
