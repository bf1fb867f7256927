/*
 * Stand-in for the quick-app engine's own state, shared by the Hybrid and EngineRenderService
 * stand-ins: the games it knows (games.json beside this file), shortcuts, declined shortcut offers
 * and the game it is running. One state per application, as the engine has one per device.
 */
package com.vivo.hybrid.sdk;

import android.content.Context;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Engine {
    private static Engine instance;

    private final Context application;
    private final Map<String, JSONObject> games = new HashMap<>();
    final Set<String> shortcuts = new HashSet<>();
    final Set<String> declined = new HashSet<>();
    /** The game last asked for by startOffscreenGame, which checkOfsLauncherType answers for. */
    String lastAskedAppId;
    String runningAppId;
    /** The render client that runs the game now. */
    IBinder runningClient;

    static synchronized Engine get(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new Engine(application);
        }
        return instance;
    }

    private Engine(Context application) {
        this.application = application;
        try (InputStream in = Engine.class.getResourceAsStream("games.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONArray list = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject game = list.getJSONObject(i);
                games.put(game.getString("appId"), game);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("games.json can't be read", e);
        }
    }

    JSONObject game(String appId) {
        return appId == null ? null : games.get(appId);
    }
}
