package com.fendavel.agent;

import android.util.Log;

/**
 * The agent's log: each entry goes to the Android log only while debugMode is on (AgentFacade
 * sets it), so a released app stays quiet.
 */
public class Logger {
    public static boolean debugMode = false;

    public static void debug(String tag, String message) {
        if (debugMode) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable e) {
        if (debugMode) {
            Log.d(tag, message, e);
        }
    }

    public static void info(String tag, String message) {
        if (debugMode) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (debugMode) {
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable e) {
        if (debugMode) {
            Log.w(tag, message, e);
        }
    }

    public static void error(String tag, String message) {
        if (debugMode) {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable e) {
        if (debugMode) {
            Log.e(tag, message, e);
        }
    }
}
