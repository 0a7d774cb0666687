/*
 * Pairs the outcome of a send with the row it belongs to, so the caller knows which stored log the
 * outcome applies to.
 */
package com.netease.ntunisdk.modules.clientlog.core;

import com.netease.ntunisdk.modules.clientlog.database.ClientLogTable;

/**
 * The outcome of sending one stored log row.
 */
public class ClientLogResult {
    public final boolean isSuccess;
    public final ClientLogTable clientLogTable;

    public ClientLogResult(boolean isSuccess, ClientLogTable clientLogTable) {
        this.isSuccess = isSuccess;
        this.clientLogTable = clientLogTable;
    }
}
