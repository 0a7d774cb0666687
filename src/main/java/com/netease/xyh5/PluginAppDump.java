package com.netease.xyh5;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件-崩溃收集. Writes a report of each crash and of each error the game posts into
 * files/dump, with the conditions bound so far and the role, and keeps them until they are read.
 */
public class PluginAppDump implements IPlugin, Thread.UncaughtExceptionHandler {
    public static final String TAG = "AppDump";
    private final Map<String, String> conditions = new TreeMap<>();
    private File dumpDir;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dumpDir = new File(activity.getFilesDir(), "dump");
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        writeReport("crash", "thread " + thread.getName() + "\n" + trace);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    public synchronized void bindCondition(String key, String value) {
        conditions.put(key, value);
    }

    public synchronized void unbindConditon(String key, String value) {
        conditions.remove(key);
    }

    /** args[0]: the role JSON; its fields are kept as conditions "role.<key>". */
    public synchronized void uploadUserInfo(JSONArray args) {
        JSONObject role = args.optJSONObject(0);
        for (Iterator<String> keys = role == null ? null : role.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            conditions.put("role." + key, role.optString(key));
        }
    }

    public void postJsScriptError(JSONArray args) {
        writeReport("js", args.toString());
    }

    public void postJavaScriptError(String msg) {
        writeReport("error", msg);
    }

    private synchronized void writeReport(String type, String text) {
        dumpDir.mkdirs();
        File file = new File(dumpDir, type + "_" + System.currentTimeMillis() + ".txt");
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(text + "\n");
            for (Map.Entry<String, String> condition : conditions.entrySet()) {
                out.write(condition.getKey() + "=" + condition.getValue() + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "report not written: " + file, e);
        }
    }

    @Override
    public String getName() {
        return TAG;
    }
}
