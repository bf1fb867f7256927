/*
 * Turns a deep link into a game launch. It reads the game id, channel, keep-alive flag and
 * extensible info from the link's query. If GameSessionManager holds a different current game, it
 * restarts through GameProcessRestartActivity and finishes that game's activity. Otherwise it
 * starts the game directly with startGameUsingSettings. Both paths use source type
 * "deeplink-gamecard", start-up value 2 and the menu enabled, and this activity then finishes
 * after 500 ms.
 */
package com.vivo.game.os.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.game.os.utils.LogUtils;

/**
 * 处理打开快游戏的deeplink
 */
public class LaunchDispatcherActivity extends PluginResourceActivity {

    /**
     * The next three fields are the query parameter names read from the link.
     */
    private String logTag = "LaunchDispatcherActivity";
    /**
     * 快游戏id
     */
    private String appIdParam = "appId";
    /**
     * 渠道号
     */
    private String channelInfoParam = "channelInfo";
    /**
     * 是否在后台保活
     */
    private String keepLiveParam = "keepLive";


    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Uri data = intent.getData();
        if (data != null) {
            String appId = data.getQueryParameter(appIdParam);
            String channelInfo = data.getQueryParameter(channelInfoParam);
            // Absent means false. A value of "false" or "0" also gives false, and any other value
            // gives true.
            boolean keepAlive = data.getBooleanQueryParameter(keepLiveParam, false);

            String extensibleInfo = data.getQueryParameter("extra_extensible_info");

            // For example, with "a" running, a link for "b" restarts, while a link for "a" starts
            // directly. When no game is registered, the direct path is always taken.
            if (GameSessionManager.getInstance().hasCurrentGame()
                    && !TextUtils.equals(appId, GameSessionManager.getInstance().getCurrentAppId())) {
                //传进来的Id跟当前正在玩的游戏Id不一致时，重启游戏
                GameProcessRestartActivity.startRestartWithStartUp(this, appId, "deeplink-gamecard", channelInfo, 2, true, keepAlive, extensibleInfo);
                if (GameSessionManager.getInstance().getCurrentActivity() != null) {
                    GameSessionManager.getInstance().getCurrentActivity().finish();
                }
                finishDelayed();
            } else {
                GameActivity.startGameUsingSettings(this, appId, "deeplink-gamecard", channelInfo, keepAlive,2, true, extensibleInfo);
                finishDelayed();
            }
        } else {
            // With no link data there is nothing to launch, so the activity finishes at once.
            LogUtils.e(logTag, "deep link data is null");
            finish();
        }
    }

    /**
     * Keeps this activity alive for 500 ms after starting the launch. onDestroy cancels the posted
     * finish if the activity goes away first.
     */
    private void finishDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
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
