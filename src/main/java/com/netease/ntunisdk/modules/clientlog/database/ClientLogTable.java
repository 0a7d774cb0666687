package com.netease.ntunisdk.modules.clientlog.database;

/**
 * One row of the log table: its ID and the log as JSON text.
 */
public class ClientLogTable {
    private final long id;
    private final String jsonString;

    /**
     * id is the row's ID column, which DatabaseManager's delete and update can match on.
     */
    public ClientLogTable(long id, String jsonString) {
        this.id = id;
        this.jsonString = jsonString;
    }

    public long getID() {
        return id;
    }

    public String getJsonString() {
        return jsonString;
    }
}
