// Stand-in for the downloader SDK's config (the maker's, not available here): the download
// parameters in force.
package com.netease.download.config;

public class ConfigProxy {
    private static final ConfigProxy instance = new ConfigProxy();
    private final ConfigParams mConfigParams = new ConfigParams();

    public static ConfigProxy getInstances() {
        return instance;
    }

    public ConfigParams getmConfigParams() {
        return mConfigParams;
    }

    public static class ConfigParams {
        /** Files at or above this size (bytes) are downloaded in parts. */
        public long mSplitThreshold = 10 * 1024 * 1024;
    }
}
