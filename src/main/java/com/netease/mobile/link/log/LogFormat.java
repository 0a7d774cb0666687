/*
 * Holds a log level and pattern, plus the static formatter that turns a level, tag and message
 * into the tag and text that Logger2 passes to android.util.Log.
 */
package com.netease.mobile.link.log;

/**
 * 日志格式格式化
 */
public final class LogFormat {

    /**
     * 日志等级
     *
     */
    public final int level;

    /**
     * 日志参数，未使用
     *
     */
    public final int reserved;

    /**
     * 日志格式
     *
     */
    public final String pattern;

    /**
     * 构造函数
     *
     * @param level 日志等级
     * 
     * @param pattern 日志格式
     */
    public LogFormat(int level, String pattern) {
        this.level = level;
        this.reserved = 0;
        this.pattern = pattern;
    }

    /**
     * 格式化日志记录
     * 
     * @param level 日志等级
     * 
     * @param cat 日志标签
     * 
     * @param message 日志内容
     * 
     * @return 格式化后的日志记录
     */
    public static String[] formatRecord(int level, String cat, String message) {
        String[] strArr = new String[2];
        String levelStr = "";
        // Levels outside 1 to 4 leave the level label empty.
        switch (level) {
            case 1:
                levelStr = "VERBOSE";
                break;
            case 2:
                levelStr = "DEBUG";
                break;
            case 3:
                levelStr = "INFO";
                break;
            case 4:
                levelStr = "WARN";
                break;
        }
        strArr[0] = cat;
        // Frame 6 of the current thread's stack gives the method name, so the result depends on
        // how many calls lie between the logging site and here; adding a wrapper call shifts which
        // method is shown. Example output: [DEBUG-load]-#main:done.
        strArr[1] = String.format("[%s-%s]-#%s:%s", levelStr, Thread.currentThread().getStackTrace()[6].getMethodName(), Thread.currentThread().getName(), message);
        return strArr;
    }
}
