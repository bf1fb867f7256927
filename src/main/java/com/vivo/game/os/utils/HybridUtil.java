package com.vivo.game.os.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.vivo.hybrid.sdk.Hybrid;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the quick-app engine through the Hybrid SDK, and small drawing helpers.
 */
public class HybridUtil {
    /** Oldest engine version that renders games offscreen. */
    private static final int OFFSCREEN_MIN_VERSION = 1070;
    /** Oldest engine version that checks the launcher type and serves the exit and shortcut dialogs. */
    private static final int CHECK_LAUNCHER_TYPE_MIN_VERSION = 1080;

    public static boolean isSupportOffscreen(Context context) {
        return Hybrid.getPlatformVersion(context) >= OFFSCREEN_MIN_VERSION;
    }

    public static boolean isSupportCheckLauncherType(Context context) {
        return Hybrid.getPlatformVersion(context) >= CHECK_LAUNCHER_TYPE_MIN_VERSION;
    }

    public static void startOffscreenGame(Context context, String appId, boolean keepAlive, String hostPackage, String sourceType, int startUp, Hybrid.Callback callback) {
        request(context, "startOffscreenGame", callback, "appId", appId, "keepAlive", keepAlive,
                "hostPackage", hostPackage, "sourceType", sourceType, "startUp", startUp);
    }

    public static void checkOfsLauncherType(Context context, String hostPackage, String sourceType, int startUp, Hybrid.Callback callback) {
        request(context, "checkOfsLauncherType", callback, "hostPackage", hostPackage, "sourceType", sourceType, "startUp", startUp);
    }

    /**
     * Mode 1 asks whether to exit or to offer the shortcut, 2 declines the offer, 3 accepts it.
     */
    public static void showExitDialog(Context context, String appId, String gameName, String gameIcon, int mode, boolean remember, String channelInfo, boolean keepAlive, Hybrid.Callback callback) {
        request(context, "showExitDialog", callback, "appId", appId, "gameName", gameName, "gameIcon", gameIcon,
                "mode", mode, "remember", remember, "channelInfo", channelInfo, "keepAlive", keepAlive);
    }

    public static void shortcutInstall(Context context, String appId, String gameName, String gameIcon, String channelInfo, boolean keepAlive, Hybrid.Callback callback) {
        request(context, "shortcutInstall", callback, "appId", appId, "gameName", gameName, "gameIcon", gameIcon,
                "channelInfo", channelInfo, "keepAlive", keepAlive);
    }

    /**
     * Sends one named request whose parameters are given as name, value pairs, and hands the
     * engine's answer to the callback on the main thread.
     */
    private static void request(Context context, String action, final Hybrid.Callback callback, Object... namesAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Hybrid.execute(context, action, params, new Hybrid.Callback() {
            @Override
            public void callback(final int code, final String response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(code, response);
                    }
                });
            }
        });
    }

    public static BitmapDrawable zoomImage(Context context, int resId, int width, int height) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(source, width, height, true));
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
