// Stand-in for the UniSDK host's init callback (the maker's SDK, not available here).
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
