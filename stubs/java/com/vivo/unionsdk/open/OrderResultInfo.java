// Stand-in for the vivo union SDK's pay result details (vivo's SDK, not served); none is read here.
package com.vivo.unionsdk.open;

public class OrderResultInfo {
}
