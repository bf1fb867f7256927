/*
 * Drives an embedded mini-game recommendation ad through a JSON command interface: commond parses
 * the action and package name, stores the caller's callback for that package, and dispatches to
 * create, load or start. Created ads and a per-package ready flag are kept in concurrent maps
 * keyed by package name. The ad listener looks up the stored callback on each event rather than
 * capturing it. Calls must go in order: onCreate and init before create, create before load, and a
 * successful load before start. Otherwise load or start reports a failure code from HutuiConstant.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.text.TextUtils;

import com.alritra.gamecenter.android.HutuiConstant;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.util.SDKLog;
import com.vivo.gamerecommend.sdk.IRecommendAdListener;
import com.vivo.gamerecommend.sdk.RecommendAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Hutui {
    private Activity mActivity;
    /**
     * Set true only by a load callback with code 0. loadMiniGame resets it to false before each
     * load, so start succeeds only after the latest load has finished.
     */
    private Map<String, Boolean> mIsGameReady = new ConcurrentHashMap<>();
    /**
     * Copied into the parameter map of each ad at creation time, so an ad built before init keeps
     * the value it was created with.
     */
    private String mChannelInfo = "";

    /**
     * Holds one callback per package. A later command for the same package replaces it, and the ad
     * listener then reports to the new callback.
     */
    private Map<String, SDKCallBack.Extend> callbacks = new ConcurrentHashMap<>();
    /**
     * Filled by createEmbeddedGameAd. Creating again for the same package replaces the earlier ad
     * object.
     */
    private Map<String, RecommendAd> mEmbeddedGameAds = new ConcurrentHashMap<>();

    private static final String ACTION_CREATE_EMBEDDED_GAME = "ACTION_CREATE_EMBEDDED_GAME";
    private static final String ACTION_LOAD_MINIGAME = "ACTION_LOAD_MINIGAME";
    private static final String ACTION_START_MINIGAME = "ACTION_START_MINIGAME";


    private static final String DATA = "data";
    private static final String INFO = "info";
    private static final String ERROR_CODE = "errorCode";

    /**
     * @param channelInfo 透传参数
     */
    public void init(String channelInfo) {
        mChannelInfo = channelInfo;
    }

    public void onCreate(Activity activity) {
        // The activity is handed to each RecommendAd built later, so this must run before any
        // ACTION_CREATE_EMBEDDED_GAME command.
        mActivity = activity;
    }

    /**
     * {
     * gamePackageName: string 游戏包名
     * action: 动作command  值：ACTION_CREATE_EMBEDDED_GAME 、 ACTION_LOAD_MINIGAME、ACTION_START_MINIGAME
     * }
     */

    public void commond(String command, SDKCallBack.Extend callback) {
        try {
            // Malformed JSON throws here and is reported through the catch as status 1 with a
            // parse-failure message.
            JSONObject jsonObject = new JSONObject(command);
            String action = jsonObject.optString("action");
            String gamePackageName = jsonObject.optString("gamePackageName");
            // optString returns an empty string for a missing key, so a command without
            // gamePackageName falls to the else branch and stores no callback.
            if (!TextUtils.isEmpty(gamePackageName)) {
                // The callback is stored before dispatch, so even an unknown action replaces the
                // previous callback for this package.
                callbacks.put(gamePackageName, callback);
                if (ACTION_CREATE_EMBEDDED_GAME.equals(action)) {
                    createEmbeddedGameAd(gamePackageName);
                } else if (ACTION_LOAD_MINIGAME.equals(action)) {
                    loadMiniGame(gamePackageName);
                } else if (ACTION_START_MINIGAME.equals(action)) {
                    startMiniGame(gamePackageName);
                } else {
                    if (callback != null) {
                        // Unknown or missing actions report status 1 rather than a HutuiConstant
                        // code, as do the other argument errors in this method.
                        callback.callback(1, "hutui command unknowAction !");
                    }
                }
            } else {
                if (callback != null) {
                    callback.callback(1, "hutui command gamePackageName is null !");
                }
            }
        } catch (Exception e) {
            // Any exception inside the try is reported here as a parse failure, including one
            // raised by the dispatched methods.
            if (callback != null) {
                callback.callback(1, "hutui command parse fail!");
            }
            e.printStackTrace();
        }
    }

    /**
     * 创建内嵌小游戏广告
     */
    private void createEmbeddedGameAd(String gamePackageName) {
        SDKLog.e("createEmbeddedGameAd:" + gamePackageName);
        Map<String, String> map = new HashMap<>();
        map.put("recommendPkgName", gamePackageName);//此处传入被推广的内嵌的小游戏包名
        map.put("channelInfo", mChannelInfo);
        // Building the ad does not load it. loadMiniGame must call load, and onAdLoad must report
        // code 0, before startMiniGame will show it.
        RecommendAd recommendAd = new RecommendAd(mActivity,
                        1000, //1000是内嵌小游戏广告位
                        map,
                        new IRecommendAdListener() {
                            @Override
                            public void onAdShow(int code, Map<String, String> params) {
                                SDKLog.d("createEmbeddedGameAd onAdShow"
                                                + "code :" + code
                                                + "params :" + params);
                                // The callback is looked up at event time, so events go to
                                // whichever callback the latest command for this package stored.
                                SDKCallBack.Extend callback = callbacks.get(gamePackageName);
                                if (callback == null) {
                                    SDKLog.d("callback is null !");
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // Params are sent as their Map.toString text, not as a nested
                                    // JSON object, and null becomes an empty string.
                                    jsonObject.put(DATA, params != null ? params.toString() : "");
                                    //广告展示成功
                                    if (code == 0) {
                                        SDKLog.d("已启动内嵌小游戏");
                                        jsonObject.put(INFO, "已启动内嵌小游戏");
                                        callback.callback(HutuiConstant.START_SUCCESS, jsonObject.toString());
                                    } else {
                                        SDKLog.d("内嵌小游戏启动失败 code: " + code);
                                        jsonObject.put(INFO, "内嵌小游戏启动失败");
                                        // For example, show code 5 yields START_FAIL (20001) with
                                        // info, data and errorCode "5" as a string.
                                        jsonObject.put(ERROR_CODE, String.valueOf(code));
                                        callback.callback(HutuiConstant.START_FAIL, jsonObject.toString());
                                    }
                                } catch (Exception e) {
                                    // A fixed JSON literal ensures the caller still receives
                                    // START_FAIL if building the object throws.
                                    callback.callback(HutuiConstant.START_FAIL, "{\"info\": \"onAdShow catch exception !\"}");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdLoad(int code, Map<String, String> params) {
                                SDKLog.d("createEmbeddedGameAd onAdLoad"
                                                + "code :" + code
                                                + "params :" + params);
                                SDKCallBack.Extend callback = callbacks.get(gamePackageName);
                                if (callback == null) {
                                    SDKLog.d("callback is null !");
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(DATA, params != null ? params.toString() : "");
                                    // Code 0 marks the package ready and reports LOAD_SUCCESS.
                                    // Code 1 reports LOADING without touching the flag. Any other
                                    // code clears the flag and reports LOAD_FAIL.
                                    if (code == 0) {
                                        mIsGameReady.put(gamePackageName, true);
                                        SDKLog.d("内嵌小游戏加载成功");
                                        jsonObject.put(INFO, "内嵌小游戏加载成功");
                                        callback.callback(HutuiConstant.LOAD_SUCCESS, jsonObject.toString());
                                    } else if (code == 1) {
                                        jsonObject.put(INFO, "内嵌小游戏加载中");
                                        // The flag stays false from loadMiniGame, so a start
                                        // issued while still loading is rejected.
                                        callback.callback(HutuiConstant.LOADING, jsonObject.toString());
                                    } else {
                                        SDKLog.d("内嵌小游戏加载失败 code: " + code);
                                        mIsGameReady.put(gamePackageName, false);
                                        jsonObject.put(INFO, "内嵌小游戏加载失败");
                                        jsonObject.put(ERROR_CODE, String.valueOf(code));
                                        callback.callback(HutuiConstant.LOAD_FAIL, jsonObject.toString());
                                    }
                                } catch (Exception e) {
                                    callback.callback(HutuiConstant.LOAD_FAIL, "{\"info\": \"onAdLoad catch exception !\"}");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdClick() {
                                SDKLog.d("createEmbeddedGameAd onAdClick");
                                SDKCallBack.Extend callback = callbacks.get(gamePackageName);
                                if (callback == null) {
                                    SDKLog.d("callback is null !");
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    SDKLog.d("内嵌小游戏onAdClick");
                                    // onAdClick carries no params, so only info is sent.
                                    jsonObject.put(INFO, "内嵌小游戏onAdClick");
                                    callback.callback(HutuiConstant.CLICK_SUCCESS, jsonObject.toString());
                                } catch (Exception e) {
                                    callback.callback(HutuiConstant.CLICK_FAIL, "{\"info\": \"onAdClick catch exception !\"}");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdClose(Map<String, String> params) {
                                SDKLog.d("createEmbeddedGameAd onAdClose"
                                                + "params :" + params);
                                SDKCallBack.Extend callback = callbacks.get(gamePackageName);
                                if (callback == null) {
                                    SDKLog.d("callback is null !");
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put(DATA, params != null ? params.toString() : "");
                                    jsonObject.put(INFO, "内嵌小游戏onAdClose");
                                    // Close does not reset mIsGameReady, so a later start without
                                    // a new load calls show on the same ad again.
                                    callback.callback(HutuiConstant.CLOSE_SUCCESS, jsonObject.toString());
                                } catch (Exception e) {
                                    callback.callback(HutuiConstant.CLOSE_FAIL, "{\"info\": \"onAdClose catch exception !\"}");
                                    e.printStackTrace();
                                }
                            }
                        });
        // The ad is stored so that loadMiniGame and startMiniGame can find it by package name.
        mEmbeddedGameAds.put(gamePackageName, recommendAd);
    }


    /**
     * 加载内嵌小游戏广告
     */
    private void loadMiniGame(String gamePackageName) {
        SDKLog.e("loadMiniGame:" + gamePackageName);
        RecommendAd adItem = mEmbeddedGameAds.get(gamePackageName);
        // The flag is cleared before load so that a start during loading, or after a failed load,
        // gets START_FAIL.
        mIsGameReady.put(gamePackageName, false);
        if (adItem != null) {
            adItem.load();
        } else {
            // Without a prior create there is no ad to load, so LOAD_FAIL (20004) is reported
            // immediately and no listener event follows.
            SDKCallBack.Extend callback = callbacks.get(gamePackageName);
            if (callback != null) {
                callback.callback(HutuiConstant.LOAD_FAIL, "{\"info\": \"onAdLoad catch exception !\"}");
            }
        }
    }

    /**
     * 启动内嵌小游戏广告
     */
    private void startMiniGame(String gamePackageName) {
        SDKLog.e("startMiniGame:" + gamePackageName);
        RecommendAd recommendAd = mEmbeddedGameAds.get(gamePackageName);
        SDKCallBack.Extend callback = callbacks.get(gamePackageName);
        if (recommendAd != null) {
            Boolean isGameReady = mIsGameReady.get(gamePackageName);
            // Boolean.TRUE.equals treats a package with no recorded flag (null) as not ready.
            if (Boolean.TRUE.equals(isGameReady)) {
                // The result arrives later through onAdShow as START_SUCCESS or START_FAIL.
                recommendAd.show();
            } else {
                if (callback != null) {
                    callback.callback(HutuiConstant.START_FAIL, "{\"info\": \"startMiniGame mIsGameReady = false !\"}");
                }
            }
        } else {
            if (callback != null) {
                // This branch is reached when start is called before any create for this package.
                callback.callback(HutuiConstant.START_FAIL, "{\"info\": \"recommendAd is null  !\"}");
            }
        }
    }


}
