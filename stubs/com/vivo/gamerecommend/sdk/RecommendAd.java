/*
 * Stand-in for the game-recommend ad SDK's ad, an ad service that is not rebuilt here. load reports
 * onAdLoad(0, params) and show reports onAdShow(0, params), each later on the main looper. Clicks
 * and closes would come from the ad's own screen, which this stand-in lacks.
 */
package com.vivo.gamerecommend.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class RecommendAd {
    private final Map<String, String> params;
    private final IRecommendAdListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecommendAd(Activity activity, int adPosition, Map<String, String> params, IRecommendAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoad(0, params);
            }
        });
    }

    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(0, params);
            }
        });
    }
}
