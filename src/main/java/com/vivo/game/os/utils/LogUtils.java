package com.vivo.game.os.utils;

import android.util.Log;

/**
 * Log calls of the game runtime, written to android.util.Log.
 */
public class LogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
