package com.alritra.gamesdk.util;

import android.util.Log;

/**
 * Log calls of the game SDK, written to android.util.Log under one tag.
 */
public class SDKLog {
    private static final String TAG = "GameSDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
