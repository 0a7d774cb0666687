// Stand-in for the vivo union SDK's advertising ids (vivo's SDK, not served); this device's id
// service gives none.
package com.vivo.unionsdk.deviceid;

import com.vivo.unionsdk.open.IdInfo;

public class DeviceIds implements IdInfo {
    public String getOaid() {
        return "";
    }

    @Override
    public String getVaid() {
        return "";
    }
}
