// Stand-in for the vivo union SDK's face-verification callback (vivo's SDK, not served): code 1 passed.
package com.vivo.unionsdk.open;

public interface FaceVerifyCallback {
    void onGetFaceVerifyResult(int code, long timestamp);
}
