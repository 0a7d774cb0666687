/*
 * Lazily created main-looper handler that turns a message with what 1 and a list in obj into a
 * DeleteAbandonedMediaTask; other messages are ignored.
 */
package com.netease.ntunisdk.piclib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.ntunisdk.piclib.loader.DeleteAbandonedMediaTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;

import java.util.List;

public class HandlerUtils {

    /**
     * 主线程 Handler；what 为 1 时在后台删除 obj 中的文件
     */
    public static class PicHandler extends Handler {
        private static PicHandler instance;

        private PicHandler() {
            super(Looper.getMainLooper());
        }

        public static synchronized PicHandler getInstance() {
            if (instance == null) {
                instance = new PicHandler();
            }
            return instance;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The element type is not checked, so senders must put Strings in the list; the task
            // goes to TaskExecutor so the work runs off the main thread.
            if (msg.what == 1 && msg.obj instanceof List) {
                TaskExecutor.execute(new DeleteAbandonedMediaTask((List<String>) msg.obj));
            }
        }
    }
}
