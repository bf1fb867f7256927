/*
 * Stand-in for the quick-app engine's Hybrid SDK. The engine is another app that can't be had
 * here; this answers its requests from the small engine state in Engine, later on the main looper.
 */
package com.vivo.hybrid.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Hybrid {
    /** Package of the quick-app engine whose versionCode is the platform version. */
    public static final String ENGINE_PACKAGE = "com.vivo.hybrid";

    public interface Callback {
        void callback(int code, String response);
    }

    /**
     * The installed engine's versionCode, 0 when the engine is not installed.
     */
    public static int getPlatformVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(ENGINE_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Sends the named request with its parameters; the answer comes later on the main looper.
     */
    public static void execute(final Context context, final String action, final Map<String, Object> params, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = answer(context, Engine.get(context), action, params);
                    if (answer == null) {
                        callback.callback(-1, "unknown request " + action);
                    } else {
                        callback.callback(0, answer.toString());
                    }
                } catch (JSONException e) {
                    callback.callback(-1, e.toString());
                }
            }
        });
    }

    private static JSONObject answer(Context context, Engine engine, String action, Map<String, Object> params) throws JSONException {
        String appId = (String) params.get("appId");
        JSONObject game = engine.game(appId);
        JSONObject answer = new JSONObject();
        switch (action) {
            case "startOffscreenGame":
                engine.lastAskedAppId = appId;
                return answer.put("bindPkg", context.getPackageName())
                        .put("bindServiceAction", EngineRenderService.ACTION)
                        .put("bindServiceClass", EngineRenderService.class.getName())
                        .put("isRealKeepLiveMode", params.get("keepAlive"))
                        .put("launcherType", game == null ? 1 : game.optInt("launcherType", 1));
            case "checkOfsLauncherType":
                JSONObject asked = engine.game(engine.lastAskedAppId);
                return answer.put("launcherType", asked == null ? 1 : asked.optInt("checkedLauncherType", 1));
            case "showExitDialog":
                int mode = (Integer) params.get("mode");
                if (mode == 1) {
                    boolean offer = !engine.shortcuts.contains(appId) && !engine.declined.contains(appId);
                    answer.put("responseCode", offer ? 3 : 2);
                } else if (mode == 2) {
                    engine.declined.add(appId);
                } else if (mode == 3) {
                    engine.shortcuts.add(appId);
                }
                return answer;
            case "shortcutInstall":
                String name = game == null ? appId : game.optString("name", appId);
                if (engine.shortcuts.add(appId)) {
                    return answer.put("responseCode", 1).put("responseMsg", name + " was added to the home screen");
                }
                return answer.put("responseCode", 2).put("responseMsg", name + " is already on the home screen");
            default:
                return null;
        }
    }
}
