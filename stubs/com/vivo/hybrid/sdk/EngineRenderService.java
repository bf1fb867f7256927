/*
 * Stand-in for the quick-app engine's offscreen render service. It renders nothing: it answers the
 * render client's messages (OffscreenContract) from the engine state in Engine.
 */
package com.vivo.hybrid.sdk;

import static com.vivo.game.os.manger.OffscreenContract.*;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EngineRenderService extends Service {
    public static final String ACTION = "com.vivo.hybrid.action.OFFSCREEN_RENDER";
    /** Install failure for a game the engine does not know. */
    public static final int ERROR_UNKNOWN_GAME = 404;
    public static final int ERROR_SOLD_OUT = 301;
    public static final int ERROR_SAME_GAME_RUNNING = -1001;
    public static final int ERROR_OTHER_GAME_RUNNING = -1002;
    /** Install failure after the preview info, for a game marked installFails in games.json. */
    public static final int ERROR_INSTALL = 500;

    /** The game each render client asked for in its init message. */
    private final Map<IBinder, String> clientGames = new HashMap<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handle(msg);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void handle(Message msg) {
        Engine engine = Engine.get(this);
        IBinder client = msg.replyTo.getBinder();
        switch (msg.what) {
            case MSG_INIT:
                clientGames.put(client, msg.getData().getString(KEY_APP_ID));
                reply(msg, MSG_GAME_INITED, 0, null);
                break;
            case MSG_INSTALL:
                install(engine, msg, client);
                break;
            case MSG_KILL:
            case MSG_DESTROY:
                // Kill ends whatever game runs; destroy only the client's own.
                if (engine.runningAppId != null && (msg.what == MSG_KILL || engine.runningClient == client)) {
                    engine.runningAppId = null;
                    engine.runningClient = null;
                    reply(msg, MSG_GAME_DESTROY, 0, null);
                }
                break;
            case MSG_LIFECYCLE:
                if (msg.arg1 == LIFECYCLE_PAUSE) {
                    reply(msg, MSG_SNAPSHOT, 0, null);
                }
                break;
            default:
                break;
        }
    }

    private void install(Engine engine, Message msg, IBinder client) {
        String appId = clientGames.get(client);
        JSONObject game = engine.game(appId);
        if (game == null) {
            reply(msg, MSG_INSTALL_FAILED, ERROR_UNKNOWN_GAME, null);
            return;
        }
        if (game.optBoolean("soldOut")) {
            reply(msg, MSG_INSTALL_FAILED, ERROR_SOLD_OUT, null);
            return;
        }
        if (engine.runningAppId != null && !appId.equals(engine.runningAppId)) {
            reply(msg, MSG_INSTALL_FAILED, ERROR_OTHER_GAME_RUNNING, null);
            return;
        }
        Bundle info = new Bundle();
        info.putString(KEY_GAME_PACKAGE, appId);
        info.putString(KEY_GAME_TITLE, game.optString("name"));
        info.putString(KEY_GAME_URL, game.optString("icon"));
        info.putString(KEY_ORIENTATION, game.optString("orientation"));
        reply(msg, MSG_PREVIEW_INFO, 0, info);
        if (game.optBoolean("installFails")) {
            reply(msg, MSG_INSTALL_FAILED, ERROR_INSTALL, null);
            return;
        }
        reply(msg, MSG_GAME_INSTALLED, 0, info);
        boolean keptAlive = appId.equals(engine.runningAppId) && engine.runningClient != client;
        engine.runningAppId = appId;
        engine.runningClient = client;
        if (keptAlive) {
            // A game still kept alive is not created again; the client resumes it.
            reply(msg, MSG_INSTALL_FAILED, ERROR_SAME_GAME_RUNNING, null);
        } else {
            reply(msg, MSG_GAME_CREATED, 0, null);
        }
    }

    private void reply(Message request, int what, int arg1, Bundle data) {
        Message answer = Message.obtain(null, what, arg1, 0);
        if (data != null) {
            answer.setData(data);
        }
        try {
            request.replyTo.send(answer);
        } catch (RemoteException e) {
            // The client is gone; nothing waits for this answer.
        }
    }
}
