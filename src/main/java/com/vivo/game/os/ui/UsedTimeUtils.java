/*
 * Keeps a per-day running total of used time for each game package in a preferences file named
 * after the package.
 */
package com.vivo.game.os.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UsedTimeUtils {
    public static String todayDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static void addUsedTime(Context context, String gamePackage, long usedTime) {
        // The key is today's yyyy-MM-dd string in the default time zone plus a fixed suffix, so
        // each day starts from 0; e.g. a stored 1200 plus 300 saves 1500.
        String key = todayDate() + "vivo_game_used_time";
        SharedPreferences sPreferences = getPreferences(context, gamePackage);
        long tempTime = sPreferences.getLong(key, 0L);
        sPreferences.edit().putLong(key, tempTime + usedTime).apply();
    }

    public static long getUsedTime(Context context, String gamePackage) {
        String key = todayDate() + "vivo_game_used_time";
        SharedPreferences sPreferences = getPreferences(context, gamePackage);
        return sPreferences.getLong(key, 0L);
    }

    private static synchronized SharedPreferences getPreferences(Context context, String gamePackage) {
        return context.getSharedPreferences(gamePackage, Context.MODE_PRIVATE);
    }
}
