// Stand-in for the vivo union SDK's pay callback (vivo's SDK, not served): code 0 paid, -1 cancelled.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
