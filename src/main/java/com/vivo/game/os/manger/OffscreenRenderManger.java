/*
 * Keeps one connection to the engine's render service and one game SurfaceView, and turns each
 * public call into a Message whose what is an OffscreenContract request code. While no service
 * Messenger exists, send queues messages in pending, and onServiceConnected flushes them in order,
 * so callers may call initGame and the lifecycle methods at once. Replies come through
 * replyMessenger on the main looper. dispatch hands launch events to localCallback and game events
 * to callback, so the matching callback must be set before the engine answers. onActivityDestroy
 * is the last call and unbinds on a later main-loop turn.
 */
package com.vivo.game.os.manger;

import static com.vivo.game.os.manger.OffscreenContract.*;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives one game in the engine's render service: binds the service named by the launch answer,
 * sends it requests through a Messenger and hands its events to the callbacks on the main thread.
 * Requests made before the service is connected are sent once it is.
 */
public class OffscreenRenderManger {
    private final Context context;
    /**
     * Only kept for isRealKeepLiveMode; no request here depends on it.
     */
    private final boolean realKeepLiveMode;
    /**
     * These three name the service to bind: the intent gets the action plus an explicit component
     * built from the package and class.
     */
    private final String bindPkg;
    private final String bindServiceAction;
    private final String bindServiceClass;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * It travels as replyTo on every request. Its handler runs on the main looper, so every
     * callback is called on the main thread.
     */
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatch(msg);
        }
    });
    /**
     * Requests made before the connection, in call order, which are flushed and cleared in
     * onServiceConnected.
     */
    private final List<Message> pending = new ArrayList<>();
    private OffscreenContract.LocalCallback localCallback;
    private OffscreenContract.RemoteCallback callback;
    /**
     * Null until connected, and again after a disconnect or onActivityDestroy; send uses it to
     * choose between sending and queueing.
     */
    private Messenger service;
    /**
     * Set when bindService succeeds. It keeps initGame from binding twice and onActivityDestroy
     * from unbinding a connection that was never bound.
     */
    private boolean bound;
    private SurfaceView surfaceView;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // Sends in call order, so MSG_INIT goes before a MSG_LIFECYCLE queued after it. A
            // failed send is reported to callback, and the loop goes on with the rest.
            for (Message msg : pending) {
                send(msg);
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, new requests queue in pending again and go out only on a new
            // connection.
            service = null;
        }
    };

    public OffscreenRenderManger(Context context, boolean realKeepLiveMode, String bindPkg, String bindServiceAction, String bindServiceClass) {
        this.context = context;
        this.realKeepLiveMode = realKeepLiveMode;
        this.bindPkg = bindPkg;
        this.bindServiceAction = bindServiceAction;
        this.bindServiceClass = bindServiceClass;
    }

    public void setLocalCallback(OffscreenContract.LocalCallback localCallback) {
        this.localCallback = localCallback;
    }

    public void setCallback(OffscreenContract.RemoteCallback callback) {
        this.callback = callback;
    }

    public boolean isRealKeepLiveMode() {
        return realKeepLiveMode;
    }

    /**
     * Binds the engine on the first call, shows the game's SurfaceView in the container and sends
     * the launch data with its Surface. A repeated call starts the game again in the same view.
     */
    public void initGame(FrameLayout container, String appId, String sourceType, String channelType, boolean keepAlive, boolean openMenu) {
        if (!bound) {
            Intent intent = new Intent(bindServiceAction).setComponent(new ComponentName(bindPkg, bindServiceClass));
            // If bindService returns false, bound stays false and the next initGame tries again,
            // while the request below waits in pending.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        // The view goes into the first container only; a later call with another container keeps
        // the view in the first one.
        if (surfaceView == null) {
            surfaceView = new SurfaceView(container.getContext());
            container.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        Bundle data = new Bundle();
        data.putString(KEY_APP_ID, appId);
        data.putString(KEY_SOURCE_TYPE, sourceType);
        data.putString(KEY_CHANNEL_TYPE, channelType);
        data.putBoolean(KEY_KEEP_ALIVE, keepAlive);
        data.putBoolean(KEY_OPEN_MENU, openMenu);
        // The Surface goes into the Bundle as a Parcelable, which is how the render target reaches
        // the engine's process.
        data.putParcelable(KEY_SURFACE, surfaceView.getHolder().getSurface());
        // arg1 is 0 for MSG_INIT; every launch value travels in the Bundle.
        send(MSG_INIT, 0, data);
    }

    public void setLaunchMode(int launchMode) {
        // The mode travels in arg1, with no Bundle.
        send(MSG_SET_LAUNCH_MODE, launchMode, null);
    }

    public void sendExtensibleInfo(String key, String value) {
        Bundle data = new Bundle();
        data.putString(KEY_EXTENSIBLE_KEY, key);
        data.putString(KEY_EXTENSIBLE_VALUE, value);
        send(MSG_EXTENSIBLE_INFO, 0, data);
    }

    public void installGame() {
        send(MSG_INSTALL, 0, null);
    }

    /**
     * Ends whatever game the engine is running, even one started by an earlier activity.
     */
    public void killGame() {
        send(MSG_KILL, 0, null);
    }

    public void destroyGame() {
        send(MSG_DESTROY, 0, null);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus travels in arg1: 1 when gained, 0 when lost.
        send(MSG_FOCUS, hasFocus ? 1 : 0, null);
    }

    public void onActivityStart() {
        send(MSG_LIFECYCLE, LIFECYCLE_START, null);
    }

    public void onActivityResume() {
        send(MSG_LIFECYCLE, LIFECYCLE_RESUME, null);
    }

    public void onActivityPause() {
        send(MSG_LIFECYCLE, LIFECYCLE_PAUSE, null);
    }

    public void onActivityStop() {
        send(MSG_LIFECYCLE, LIFECYCLE_STOP, null);
    }

    /**
     * Unbinds once the activity's onDestroy has run, so a destroyGame that follows this call still
     * reaches the engine.
     */
    public void onActivityDestroy() {
        // Until the posted runnable runs, requests still go straight to the service.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bound) {
                    context.unbindService(connection);
                    bound = false;
                }
                // service is cleared even when nothing was bound, so later requests queue in
                // pending until initGame binds again.
                service = null;
            }
        });
    }

    private void send(int what, int arg1, Bundle data) {
        // arg2 is always 0 for requests, and the message comes from the framework's pool.
        Message msg = Message.obtain(null, what, arg1, 0);
        if (data != null) {
            msg.setData(data);
        }
        msg.replyTo = replyMessenger;
        // Queueing here keeps a request made before the connection from being lost.
        if (service == null) {
            pending.add(msg);
        } else {
            send(msg);
        }
    }

    private void send(Message msg) {
        try {
            service.send(msg);
        } catch (RemoteException e) {
            // A failed send, such as a DeadObjectException from an engine that has gone, goes to
            // callback instead of the caller, and the message is not retried.
            callback.onGameRuntimeException(e);
        }
    }

    private void dispatch(Message msg) {
        // All four strings are read for every event; keys an event lacks give null, and only
        // preview and installed events pass them on.
        Bundle data = msg.getData();
        String gamePackage = data.getString(KEY_GAME_PACKAGE);
        String gameTitle = data.getString(KEY_GAME_TITLE);
        String gameUrl = data.getString(KEY_GAME_URL);
        String orientation = data.getString(KEY_ORIENTATION);
        switch (msg.what) {
            case MSG_GAME_INITED:
                localCallback.onGameInited();
                break;
            case MSG_PREVIEW_INFO:
                localCallback.onPreviewInfo(gamePackage, gameTitle, gameUrl, orientation);
                break;
            case MSG_GAME_INSTALLED:
                localCallback.onGameInstalled(gamePackage, gameTitle, gameUrl, orientation);
                break;
            case MSG_INSTALL_FAILED:
                localCallback.onGameInstalledFailed(msg.arg1, msg.arg2);
                break;
            case MSG_SNAPSHOT:
                callback.onSnapshotCb();
                break;
            case MSG_GAME_CREATED:
                callback.onGameCreated();
                break;
            case MSG_GAME_DESTROY:
                callback.onGameDestroy();
                break;
            // Unknown event codes are dropped.
            default:
                break;
        }
    }
}
