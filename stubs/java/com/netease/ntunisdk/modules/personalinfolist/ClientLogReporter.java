// Stand-in for the personal-info module's reporter (the maker's, not available here): unless the
// config turned reports off, it stores the event in the client-log table and sends it at once on a
// worker thread through the client-log sender, to the oversea server when the config says so.
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.ContentValues;

import com.netease.ntunisdk.modules.base.utils.LogModule;
import com.netease.ntunisdk.modules.clientlog.constant.ClientLogConstant;
import com.netease.ntunisdk.modules.clientlog.core.ClientLogCallable;
import com.netease.ntunisdk.modules.clientlog.database.ClientLogTable;
import com.netease.ntunisdk.modules.clientlog.database.DatabaseManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientLogReporter {
    private static final String TAG = "UNISDK ClientLogReporter";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static void reportDirectly(final String json) {
        if (!PILConstant.isReport) {
            LogModule.i(TAG, "reports are off: " + json);
            return;
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager db = new DatabaseManager(HookManager.getContext());
                ContentValues row = new ContentValues();
                row.put(DatabaseManager.COLUMN_JSON, json);
                long id = db.getWritableDatabase().insert(DatabaseManager.TABLE, null, row);
                ClientLogConstant.EB_TAG = PILConstant.isOversea ? 1 : 0;
                new ClientLogCallable(new ClientLogTable(id, json), db).call();
                db.close();
            }
        });
    }
}
