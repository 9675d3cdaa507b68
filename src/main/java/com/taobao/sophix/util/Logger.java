/*
 * Each level builds its text with format and picks the stack trace with findThrowable, then hands
 * both to the matching android.util.Log method. The long-named methods only forward to the
 * one-letter ones.
 */
package com.taobao.sophix.util;

import android.util.Log;

/**
 * Log calls of the hot-fix part. Every call names the class and the method, then any number of
 * values; a Throwable among them goes to android.util.Log as the stack trace.
 */
public class Logger {
    /**
     * Every line goes to logcat under this one tag, so the caller's tag argument only appears
     * inside the message text.
     */
    private static final String TAG = "Sophix";

    public static void d(String tag, String method, Object... args) {
        Log.d(TAG, format(tag, method, args), findThrowable(args));
    }

    public static void i(String tag, String method, Object... args) {
        Log.i(TAG, format(tag, method, args), findThrowable(args));
    }

    public static void w(String tag, String method, Object... args) {
        Log.w(TAG, format(tag, method, args), findThrowable(args));
    }

    public static void e(String tag, String method, Object... args) {
        Log.e(TAG, format(tag, method, args), findThrowable(args));
    }

    public static void verbose(String tag, String method, Object... args) {
        Log.v(TAG, format(tag, method, args), findThrowable(args));
    }

    public static void debug(String tag, String method, Object... args) {
        d(tag, method, args);
    }

    public static void info(String tag, String method, Object... args) {
        i(tag, method, args);
    }

    public static void warn(String tag, String method, Object... args) {
        w(tag, method, args);
    }

    public static void error(String tag, String method, Object... args) {
        e(tag, method, args);
    }

    // "[tag] method value value …", leaving out the Throwable.
    private static String format(String tag, String method, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(tag).append("] ").append(method);
        // args is null when a caller passes (Object[]) null; then only the tag and method are
        // written.
        if (args != null) {
            for (Object arg : args) {
                if (!(arg instanceof Throwable)) {
                    // A null value is written as the word null, so tag A, method m and values 1
                    // and null give "[A] m 1 null".
                    sb.append(" ").append(arg);
                }
            }
        }
        return sb.toString();
    }

    private static Throwable findThrowable(Object... args) {
        if (args != null) {
            for (Object arg : args) {
                // Only the first Throwable becomes the stack trace; any later one appears in
                // neither the trace nor the text.
                if (arg instanceof Throwable) {
                    return (Throwable) arg;
                }
            }
        }
        // Null means no trace, and the message is logged alone.
        return null;
    }
}
