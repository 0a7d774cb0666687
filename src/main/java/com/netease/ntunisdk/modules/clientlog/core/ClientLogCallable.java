/*
 * Sends one stored client log record by HTTP POST and brings the local database in line with the
 * outcome. call tries submit up to twice, then deletes the row by ID on success or rewrites its
 * JSON with status 0 on failure. It returns the outcome with the record, or null for a null record
 * or any exception.
 */
package com.netease.ntunisdk.modules.clientlog.core;

import com.netease.ntunisdk.modules.base.utils.LogModule;
import com.netease.ntunisdk.modules.clientlog.constant.ClientLogConstant;
import com.netease.ntunisdk.modules.clientlog.database.ClientLogTable;
import com.netease.ntunisdk.modules.clientlog.database.DatabaseManager;
import com.netease.ntunisdk.modules.clientlog.utils.HttpUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ClientLogCallable implements Callable<ClientLogResult> {
    private final ClientLogTable clientLogTable;
    private final DatabaseManager databaseManager;

    public ClientLogCallable(ClientLogTable clientLogTable, DatabaseManager databaseManager) {
        this.clientLogTable = clientLogTable;
        this.databaseManager = databaseManager;
    }

    @Override
    public ClientLogResult call() {
        try {
            if (this.clientLogTable == null) {
                return null;
            }

            boolean isSuccess = false;
            //重复2次
            for (int i = 0; i < 2; i++) {
                isSuccess = submit(this.clientLogTable);
                // 请求成功，跳出循环
                if (isSuccess) {
                    break;
                }
            }

            if (isSuccess) {
                // The numeric ID becomes the string selection argument for a delete on the "ID"
                // column.
                databaseManager.delete("ID", new String[]{
                        this.clientLogTable.getID() + ""});
                LogModule.d("ClientLogModule", "call submit success, delete : " + clientLogTable.getJsonString());
            } else {
                // Re-parses the stored JSON so status can be set to 0 while keeping its other
                // fields; a malformed string throws here, leaving the row unchanged.
                JSONObject json = new JSONObject(this.clientLogTable.getJsonString());
                // 请求失败, 标记发送失败
                json.put("status", 0);
                databaseManager.update(json, "ID", new String[]{
                        this.clientLogTable.getID() + ""});
                LogModule.d("ClientLogModule", "call submit failed, update : " + clientLogTable.getJsonString());
            }

            return new ClientLogResult(isSuccess, this.clientLogTable);
        } catch (Exception e) {
            LogModule.d("ClientLogModule", "call clientLogCallable execute Exception: " + e);
            return null;
        }
    }

    public boolean submit(ClientLogTable clientLogTable) {
        try {
            // An EB_TAG of 1 selects the alternate endpoint; any other value keeps the default.
            int submitUrlIndex = ClientLogConstant.EB_TAG;
            String submitUrl = "https://adclientlog.vendor-a.example";
            if (submitUrlIndex == 1) {
                submitUrl = "https://adclientlog.vendor-b.example";
            }
            return HttpUtil.submitPostData(submitUrl, clientLogTable.getJsonString(), "UTF-8", false);
        } catch (Exception e) {
            LogModule.d("ClientLogModule", "submit Exception: " + e.getMessage());
        }
        return false;
    }
}
