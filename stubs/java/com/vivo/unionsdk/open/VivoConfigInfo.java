// Stand-in for the vivo union SDK's init settings (vivo's SDK, not served); no setting is read here.
package com.vivo.unionsdk.open;

public class VivoConfigInfo {
}
