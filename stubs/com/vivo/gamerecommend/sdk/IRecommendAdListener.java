/*
 * Stand-in for the game-recommend ad SDK's listener, which can't be had here.
 */
package com.vivo.gamerecommend.sdk;

import java.util.Map;

public interface IRecommendAdListener {
    void onAdShow(int code, Map<String, String> params);

    void onAdLoad(int code, Map<String, String> params);

    void onAdClick();

    void onAdClose(Map<String, String> params);
}
