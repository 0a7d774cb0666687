package com.netease.mobile.link.task;

import com.netease.mobile.link.bindmobile.ConfigRequest;
import com.netease.mobile.link.bindmobile.ConfigResponse;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.login.RelatedLoginState;

/**
 * Fetches config with the cached country-code hash and may replace that hash with the one returned.
 */
public final class ConfigFetchTask extends BaseTask<ConfigResponse> {

    public ConfigFetchTask(ResultCallback<ConfigResponse> cb) {
        super(new ConfigRequest(RelatedLoginState.getInstance().countryCodesHash), cb);
    }

    @Override
    public CallResult<ConfigResponse> execute() {
        return super.execute();
    }

    @Override
    public CallResult<ConfigResponse> postProcess(CallResult<ConfigResponse> result) {
        // The hash is only replaced when the response carries a non-null value, so a missing
        // field keeps the old hash.
        if (result.success && result.data.countryCodesHash != null) {
            RelatedLoginState.getInstance().countryCodesHash = result.data.countryCodesHash;
        }
        return super.postProcess(result);
    }
}
