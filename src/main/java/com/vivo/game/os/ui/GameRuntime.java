/*
 * Holds an optional replacement Resources object for the plugin activities and offers a launch
 * entry that takes its settings as a JSON string. The string is unpacked into
 * GameActivity.startGameChecked with start-up value 1.
 */
package com.vivo.game.os.ui;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONObject;

/**
 * 游戏运行时入口
 */
public class GameRuntime {

    /**
     * Null until setWithPluginResources is called. PluginResourceActivity then falls back to the
     * activity's own resources.
     */
    private static Resources pluginResources;

    static Resources getPluginResources() {
        return pluginResources;
    }

    public static void setWithPluginResources(Resources resources) {
        GameRuntime.pluginResources = resources;
    }

    /**
     * 启动入口
     */
    public static void launcher(Context context, String params) {
        // Missing string keys become empty strings, so an absent appId ends in startGameChecked's
        // toast. Missing booleans become false. Unparseable params are only printed.
        try {
            JSONObject jsonObject = new JSONObject(params);

            String appid = jsonObject.optString("appId");
            String sourceType = jsonObject.optString("sourceType");
            String channelInfo = jsonObject.optString("channelInfo");
            boolean keepAlive = jsonObject.optBoolean("isKeepAlive", false);
            boolean openMenu = jsonObject.optBoolean("isOpenMenu", false);
            String extend = jsonObject.optString("extensibleInfo");
            boolean isOnlyPreventAddiction = jsonObject.optBoolean("isOnlyPreventAddiction",false);

            GameActivity.startGameChecked(context, appid, sourceType, channelInfo, keepAlive, 1,
                    openMenu, extend, isOnlyPreventAddiction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
