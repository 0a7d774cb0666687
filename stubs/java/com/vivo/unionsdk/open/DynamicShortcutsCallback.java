// Stand-in for the vivo union SDK's shortcut callback (vivo's SDK, not served): status 0 done.
package com.vivo.unionsdk.open;

public interface DynamicShortcutsCallback {
    void onDynamicShortcutsStatus(int status);
}
