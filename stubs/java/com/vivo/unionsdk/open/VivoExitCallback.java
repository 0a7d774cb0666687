// Stand-in for the vivo union SDK's exit-view callback (vivo's SDK, not served).
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
