package com.vivo.game.os.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vivo.game.os.example.GameLaunchExample;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The host's part in tests: an engine at a version that supports everything, activities opened as
 * the system would open them, and the main looper run on request.
 */
final class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void start() {
        GameLaunchExample.installEngine(app(), 1080);
        GameSessionManager.getInstance().clearCurrentGame();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static ActivityController<GameActivity> openGame(String json) {
        GameRuntime.launcher(app(), json);
        idle();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, nextStarted()).setup();
        idle();
        return game;
    }

    static void close(ActivityController<?> activity) {
        activity.pause().stop().destroy();
        idle();
    }
}
