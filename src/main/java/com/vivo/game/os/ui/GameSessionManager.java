/*
 * Holds one process-wide record of the running game, its appId and activity, behind a singleton
 * whose methods all synchronize on it, so a reader sees both fields from the same set call.
 * hasCurrentGame looks only at the activity, and clearCurrentGame empties both.
 */
package com.vivo.game.os.ui;

import android.app.Activity;

/**
 * Remembers the game activity now running, so a deep link for another game can replace it.
 */
public class GameSessionManager {
    private static final GameSessionManager INSTANCE = new GameSessionManager();

    private String currentAppId;
    private Activity currentActivity;

    public static GameSessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setCurrentGame(String appId, Activity activity) {
        this.currentAppId = appId;
        this.currentActivity = activity;
    }

    public synchronized void clearCurrentGame() {
        setCurrentGame(null, null);
    }

    public synchronized boolean hasCurrentGame() {
        return currentActivity != null;
    }

    public synchronized String getCurrentAppId() {
        return currentAppId;
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }
}
