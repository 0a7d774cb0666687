/*
 * Deletes each listed path that still exists on disk as a background PriorityTask and logs each
 * result. Paths already gone are skipped silently. The callbacks do nothing, so callers get no
 * signal when deletion finishes or fails.
 */
package com.netease.ntunisdk.piclib.loader;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.thread.PriorityTask;

import java.io.File;
import java.util.List;

/**
 * 专门删除废弃媒体文件的任务
 */
public class DeleteAbandonedMediaTask extends PriorityTask<Object> {

    private static final String TAG = "DeleteAbandonedMediaTask";

    private final List<String> abandonedFilePaths;

    public DeleteAbandonedMediaTask(List<String> abandonedFilePaths) {
        this.abandonedFilePaths = abandonedFilePaths;
    }

    @Override
    public Object doInBackground() throws Throwable {
        for (String filePath : abandonedFilePaths) {
            File file = new File(filePath);
            // A false result from delete is only logged, and the loop goes on with the next path.
            if (file.exists()) {
                boolean delete = file.delete();
                UniSdkUtils.d(TAG, filePath + " delete result: " + delete);
            }
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onFailure(Throwable t) {

    }

    @Override
    public void onCancel() {

    }
}
