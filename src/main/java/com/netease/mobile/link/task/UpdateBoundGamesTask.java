/*
 * Sends an UpdateBoundGamesRequest through BaseTask, either built here from a snapshot, update
 * ticket, scene and history mobile number or supplied ready-made; execute adds no logic beyond
 * BaseTask and there is no post-processing.
 */
package com.netease.mobile.link.task;

import com.netease.mobile.link.bindmobile.BindResponse;
import com.netease.mobile.link.bindmobile.UpdateBoundGamesRequest;
import com.netease.mobile.link.task.core.BaseTask;
import com.netease.mobile.link.task.core.CallResult;
import com.netease.mobile.link.task.core.ResultCallback;
import com.netease.mobile.link.login.LinkSession;

/**
 * update bound games
 */
public final class UpdateBoundGamesTask extends BaseTask<BindResponse> {

    /**
     * The request is built in a static helper because the super call must come first in a
     * constructor.
     */
    public UpdateBoundGamesTask(LinkSession.LoginSnapshot snapshot, String updateTicket, String scene, String historyMobileNum, ResultCallback<BindResponse> cb) {
        super(createRequest(snapshot, updateTicket, scene, historyMobileNum), cb);
    }

    /**
     * The history mobile number is set on the request after its construction.
     */
    private static UpdateBoundGamesRequest createRequest(LinkSession.LoginSnapshot snapshot, String updateTicket, String scene, String historyMobileNum) {
        UpdateBoundGamesRequest request = new UpdateBoundGamesRequest(snapshot, updateTicket, scene);
        request.historyMobileNum = historyMobileNum;
        return request;
    }

    /**
     * Takes a request the caller has already filled, including any history mobile number.
     */
    public UpdateBoundGamesTask(UpdateBoundGamesRequest request, ResultCallback<BindResponse> cb) {
        super(request, cb);
    }

    @Override
    public CallResult<BindResponse> execute() {
        return super.execute();
    }
}
