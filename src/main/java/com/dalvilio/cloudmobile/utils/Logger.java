package com.dalvilio.cloudmobile.utils;

import android.util.Log;

import com.dalvilio.cloudmobile.Config;

/** Logging helpers; message output is disabled in this build. */
public class Logger {

    /**
     * A helper method for injecting the class tag
     */
    public static String makeLogTag(Class<?> cls) {
        // Anonymous classes have an empty simple name, so they yield an empty tag.
        return cls.getSimpleName();
    }

    /** Verbose log messages */
    public static void LOGV(final String tag, final String msg) {
    }

    /** Verbose log messages */
    public static void LOGV(final String tag, final String msg, final Throwable t) {
    }

    /** Warning log messages */
    public static void LOGW(final String tag, final String msg) {
    }

    /** Warning log messages */
    public static void LOGW(final String tag, final String msg, final Throwable t) {
    }

    /** Debug log messages */
    public static void LOGD(final String tag, final String msg) {
        // Log.isLoggable rejects tags longer than 23 characters on older platform versions, so
        // tags reaching LOGD must stay within that length. No message is written in either branch.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            int level = Config.LOG_LEVEL;
        }
    }

    /** Debug log messages */
    public static void LOGD(final String tag, final String msg, final Throwable t) {
        // Same as the two-argument LOGD: the throwable is neither written nor inspected.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            int level = Config.LOG_LEVEL;
        }
    }

    /** Info log messages */
    public static void LOGI(final String tag, final String msg) {
    }

    /** Info log messages */
    public static void LOGI(final String tag, final String msg, final Throwable t) {
    }

    /** Error log messages */
    public static void LOGE(final String tag, final String msg) {
    }

    /** Error log messages */
    public static void LOGE(final String tag, final String msg, final Throwable t) {
    }
}
