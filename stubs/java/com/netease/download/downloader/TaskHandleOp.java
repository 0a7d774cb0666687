// Stand-in for the downloader SDK's task holder (the maker's, not available here): the task
// running now.
package com.netease.download.downloader;

public class TaskHandleOp {
    private static final TaskHandleOp instance = new TaskHandleOp();
    public TaskHandle mTaskHandle = new TaskHandle();

    public static TaskHandleOp getInstance() {
        return instance;
    }

    public TaskHandle getTaskHandle() {
        return mTaskHandle;
    }
}
