// Stand-in for the vivo union SDK's game-task callback (vivo's SDK, not served).
package com.vivo.unionsdk.open;

public interface GameTaskCallback {
    void onGameTaskStart(String taskId);

    void onGameTaskFail(String taskId, int reason);

    void onGameTaskEnd(String taskId, int reason);
}
