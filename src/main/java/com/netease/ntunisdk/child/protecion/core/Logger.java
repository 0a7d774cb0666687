/*
 * Writes to Android Log under tags prefixed "ChildProtection#", and only while debug output is
 * enabled through setDebug. One set of overloads takes a class name plus optional format
 * arguments. Others take a plain message and drop it when it is null or empty. The Throwable
 * variant of e always logs.
 */
package com.netease.ntunisdk.child.protecion.core;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static final String LOG_TAG = "ChildProtection#";

    /**
     * Off by default. It is static, so a single setDebug call affects every caller in the process.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        Logger.isDebug = debug;
    }

    /**
     * Without extra args the message is logged as is, so a literal % is left alone. With args it
     * goes through String.format, which throws on a pattern that does not match them.
     */
    public static void d(String className, String msg, Object... args){
        if (!isDebug) {
            return;
        }
        Log.d(LOG_TAG + className, createMsg(msg, args));
    }

    public static void w(String className,String msg, Object... args){
        if (!isDebug) {
            return;
        }
        Log.w(LOG_TAG + className, createMsg(msg, args));
    }

    public static void e(String className,String msg, Object... args){
        if (!isDebug) {
            return;
        }
        Log.e(LOG_TAG + className, createMsg(msg, args));
    }

    /**
     * A call with only a tag and a message resolves here instead of to the varargs form, so null
     * or empty messages are skipped before the debug check.
     */
    public static void d(String className, String message){
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (!isDebug) {
            return;
        }
        Log.d(LOG_TAG + className, message);
    }

    public static void w(String className,String message){
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (!isDebug) {
            return;
        }
        Log.w(LOG_TAG + className, message);
    }

    public static void e(String className,String message){
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (!isDebug) {
            return;
        }
        Log.e(LOG_TAG + className, message);
    }

    /**
     * Logs under the bare prefix tag, with no class name appended.
     */
    public static void d(String message){
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (!isDebug) {
            return;
        }
        Log.d(LOG_TAG , message);
    }

    public static void w(String message){
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (!isDebug) {
            return;
        }
        Log.w(LOG_TAG,message);
    }

    public static void e(String message){
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (!isDebug) {
            return;
        }
        Log.e(LOG_TAG,message);
    }

    /**
     * Ignores isDebug and logs the message with its stack trace even when debug output is off.
     */
    public static void e(String className,String message, Throwable throwable){
        Log.e(LOG_TAG + className, message, throwable);
    }

    /**
     * Formats only when arguments were given, so d(TAG, "n=%d", 5) logs "n=5".
     */
    private static String createMsg( String msg,  Object... args) {
        if (args.length != 0) {
            msg = String.format(msg, args);
        }
        return msg;
    }
}
