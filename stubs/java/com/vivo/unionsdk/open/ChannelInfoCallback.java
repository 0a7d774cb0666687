// Stand-in for the vivo union SDK's channel-info callback (vivo's SDK, not served).
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String channelInfo);
}
