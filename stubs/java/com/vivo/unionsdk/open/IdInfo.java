// Stand-in for the vivo union SDK's device-id holder (vivo's SDK, not served).
package com.vivo.unionsdk.open;

public interface IdInfo {
    String getVaid();
}
