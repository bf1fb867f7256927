/*
 * Relaunches a game from a separate short-lived activity. The static starters pack the launch
 * settings into extras. onCreate waits 500 ms, reads them back and passes them to
 * GameActivity.startGameUsingSettings, then finishes. startRestart leaves out the start-up extra,
 * so the read falls back to 1, while startRestartWithStartUp carries its own value. handler is
 * shared between the posted restart and onDestroy, which drops pending callbacks so a destroyed
 * instance does not launch the game.
 */
package com.vivo.game.os.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.vivo.game.os.R;

public class GameProcessRestartActivity extends PluginResourceActivity {

    public static void startRestart(Context context,
                                    String appId,
                                    String sourceType,
                                    String channelType,
                                    boolean openMenuLight,
                                    boolean keepAlive,
                                    String extensibleInfo) {
        Intent intent = new Intent(context, GameProcessRestartActivity.class);
        intent.putExtra("extra_game_appId", appId);
        intent.putExtra("extra_channel_type", channelType);
        intent.putExtra("extra_isopen_menu", openMenuLight);
        intent.putExtra("extra_source_type", sourceType);
        // The keep-alive key here differs from GameActivity's, and only this class's restartGame
        // reads it.
        intent.putExtra("extra_keep_live", keepAlive);
        intent.putExtra("extra_extensible_info", extensibleInfo);
        context.startActivity(intent);
    }

    public static void startRestartWithStartUp(Context context,
                                               String appId,
                                               String sourceType,
                                               String channelType,
                                               int startUp,
                                               boolean openMenuLight,
                                               boolean keepAlive,
                                               String extensibleInfo) {
        Intent intent = new Intent(context, GameProcessRestartActivity.class);
        intent.putExtra("extra_game_appId", appId);
        intent.putExtra("extra_channel_type", channelType);
        intent.putExtra("extra_isopen_menu", openMenuLight);
        intent.putExtra("extra_source_type", sourceType);
        intent.putExtra("extra_keep_live", keepAlive);
        intent.putExtra("extra_start_up", startUp);
        intent.putExtra("extra_extensible_info", extensibleInfo);
        context.startActivity(intent);
    }


    /**
     * Bound to the thread that creates the activity, normally the main thread. It is set to null
     * in onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restartGame();
    }

    private void restartGame() {
        // The relaunch runs 500 ms after creation, not inside onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (intent != null) {
                    String appId = intent.getStringExtra("extra_game_appId");
                    String channelType = intent.getStringExtra("extra_channel_type");
                    String sourceType = intent.getStringExtra("extra_source_type");
                    // Missing extras fall back to menu enabled, keep-alive off and start-up value
                    // 1.
                    boolean openMenu = intent.getBooleanExtra("extra_isopen_menu", true);
                    boolean keepAlive = intent.getBooleanExtra("extra_keep_live", false);
                    int startUp = intent.getIntExtra("extra_start_up", 1);
                    String extensibleInfo = intent.getStringExtra("extra_extensible_info");

                    GameActivity.startGameUsingSettings(GameProcessRestartActivity.this, appId, sourceType, channelType, keepAlive,startUp, openMenu,extensibleInfo);
                    // Sets the transition for this activity's exit, since it finishes right after.
                    overridePendingTransition(0, R.anim.minigame_loading_show);
                }
                // Finishes even when there is no intent, so the activity never stays on screen.
                finish();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
