/*
 * Static logging front end over android.util.Log, gated by one shared LogFormat whose level
 * setDebugEnabled sets to either DEBUG or SILENT. The message methods check that level, format
 * through LogFormat.formatRecord in printLog and write at the configured level rather than a
 * per-message one; dumpObject and logThrowable add reflection and stack-trace output.
 */
package com.netease.mobile.link.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Collection;

/**
 * 日志工具类
 */
public final class Logger2 {

    public static final int LOG_LEVEL_VERBOSE = 1;
    public static final int LOG_LEVEL_DEBUG = 2;
    public static final int LOG_LEVEL_INFO = 3;
    public static final int LOG_LEVEL_WARN = 4;
    /**
     * SILENT is one above WARN, so it matches no printLog case and fails every level check.
     */
    public static final int LOG_LEVEL_SILENT = LOG_LEVEL_WARN + 1;

    /**
     * 默认配置
     *
     */
    private static LogFormat config = new LogFormat(LOG_LEVEL_SILENT, "[%p-%l-%c]-#%t:%m");

    /**
     * 打印日志
     * 
     * @param level 日志等级
     *
     * @param cat 日志标签
     *
     * @param message 日志内容
     */
    private static void printLog(int level, String cat, String message) {
        String[] logStrings = LogFormat.formatRecord(level, cat, message);

        // Unknown levels such as SILENT fall through without output.
        switch (level) {
            case LOG_LEVEL_VERBOSE:
                Log.v(logStrings[0], logStrings[1]);
                break;
            case LOG_LEVEL_DEBUG:
                Log.d(logStrings[0], logStrings[1]);
                break;
            case LOG_LEVEL_INFO:
                Log.i(logStrings[0], logStrings[1]);
                break;
            case LOG_LEVEL_WARN:
                Log.w(logStrings[0], logStrings[1]);
                break;
        }
    }

    /**
     * 调试对象的内容输出到日志
     * 
     * @param obj 待调试的目标对象
     */
    public static void dumpObject(Object obj) {
        // Runs only when the level is DEBUG or lower; output goes straight to Log.i under a fixed
        // tag, not through printLog.
        if (LOG_LEVEL_DEBUG < config.level) {
            return;
        }

        if (obj == null) {
            Log.i("MobileLink", "null");
            return;
        }

        if (obj instanceof String) {
            Log.i("MobileLink", String.valueOf(obj));
            return;
        }

        StringBuffer sb = new StringBuffer();
        Class<?> clazz = obj.getClass();

        sb.append(obj.getClass().getName() + "\n");
        try {
            // getFields lists only public fields, inherited ones included; a collection is shown
            // by its type name alone, e.g. items: instance of ArrayList.
            for (Field field : clazz.getFields()) {
                Object value = field.get(obj);
                if (value instanceof Collection<?>) {
                    value = "instance of " + value.getClass().getSimpleName();
                }
                sb.append(field.getName() + ": " + value + "\t");
            }
            Log.i("MobileLink", "size=" + sb.length() + ", " + sb.toString());
        } catch (SecurityException e) {
            logThrowable(e);
        } catch (IllegalArgumentException e) {
            logThrowable(e);
        } catch (IllegalAccessException e) {
            logThrowable(e);
        }
    }

    /**
     * 调试日志输出，默认使用 MobileLink 作为标签
     * 
     * @param value 日志内容
     */
    public static void debugMessage(String value) {
        debugTagged("MobileLink", value);
    }

    /**
     * 调试日志输出
     * 
     * @param tag 日志标签
     * 
     * @param message 日志内容
     */
    public static void logTagged(String tag, String message) {
        // This method has no gate: the message goes out at the configured level, so with DEBUG it
        // becomes a Log.d line, and when silent printLog prints nothing.
        printLog(config.level, tag, message);
    }

    /**
     * 调试日志输出
     * 
     * @param tag 日志标签
     * 
     * @param message 日志内容
     */
    public static void debugTagged(String tag, String message) {
        if (LOG_LEVEL_DEBUG < config.level) {
            return;
        }
        // Passes config.level, which is DEBUG whenever this check passes under the two settings
        // setDebugEnabled allows, so the result is a Log.d line.
        printLog(config.level, tag, message);
    }

    /**
     * 警告日志输出
     * 
     * @param message 日志内容
     */
    private static void warnMessage(String message) {
        // 4 >= level holds for DEBUG (2) but not for SILENT (5), so warnings appear only when
        // debugging is on, and they print at DEBUG level.
        if (LOG_LEVEL_WARN >= config.level) {
            printLog(config.level, "MobileLink", message);
        }
    }

    /**
     * 错误日志输出
     * 
     * @param throwable 异常对象
     */
    public static void logThrowable(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The full stack trace is rendered into one string so it goes out as a single message.
        throwable.printStackTrace(pw);
        pw.flush();
        warnMessage(sw.toString());
    }

    /**
     * 设置日志等级
     * true: LOG_LEVEL_DEBUG
     * false: LOG_LEVEL_SILENT
     * @param enabled 调试开关
     */
    public static void setDebugEnabled(boolean enabled) {
        // Replaces the whole shared config object, since LogFormat's fields are final.
        config = new LogFormat(enabled ? LOG_LEVEL_DEBUG : LOG_LEVEL_SILENT, "[%p-%l-%c]-#%t:%m");
    }
}
