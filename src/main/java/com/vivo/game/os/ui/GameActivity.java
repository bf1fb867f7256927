package com.vivo.game.os.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vivo.game.os.R;
import com.vivo.game.os.manger.OffscreenRenderManger;
import com.vivo.game.os.utils.HybridUtil;
import com.vivo.hybrid.sdk.Hybrid;

import org.json.JSONObject;

public class GameActivity extends PluginResourceActivity {

    /**
     * Milliseconds of the last back press that showed the exit hint. At 0, the first press only
     * shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Created once in initGame. Null means the game was never initialised, and onDestroy then
     * skips all game cleanup.
     */
    protected OffscreenRenderManger renderManager;
    private boolean openMenu;
    public String channelType;
    private String appId;
    private String sourceType;
    private boolean keepAlive;
    private GameRuntimeCallback runtimeCallback;
    private String callbackPackage;
    private String callbackServiceClass;
    private String callbackServiceAction;
    private String extensibleInfo;
    /**
     * Set in each onResume so onStop measures only the latest visible stretch.
     */
    private long startTime;

    /**
     * Public entry with start-up value 1, no extensible info and prevent-addiction off. The
     * overloads below differ only in which of these they let the caller set.
     */
    public static void launcher(Context context, String appId, String sourceType, String channelInfo, boolean keepAlive, boolean lightMenuEnabled) {
        startGameChecked(context, appId, sourceType, channelInfo, keepAlive, 1, lightMenuEnabled, null ,false);
    }

    public static void launcher(Context context, String appId, String sourceType, String channelInfo, boolean keepAlive, boolean lightMenuEnabled, boolean preventAddictionEnabled) {
        startGameChecked(context, appId, sourceType, channelInfo, keepAlive, 1, lightMenuEnabled, null, preventAddictionEnabled);
    }

    public static void launcher(Context context, String appId, String sourceType, String channelInfo, boolean keepAlive, boolean lightMenuEnabled, String extensibleInfo, boolean preventAddictionEnabled) {
        startGameChecked(context, appId, sourceType, channelInfo, keepAlive, 1, lightMenuEnabled, extensibleInfo, preventAddictionEnabled);
    }

    /**
     * Takes the prevent-addiction flag from the PreventAddictionManager singleton. onCreate stores
     * it there from the intent, so relaunches keep the last game's setting.
     */
    static void startGameUsingSettings(Context context, String appId, String sourceType, String channelInfo, boolean keepAlive, int startUp, boolean lightMenuEnabled, String extensibleInfo) {
        boolean preventAddictionEnabled = PreventAddictionManager.getInstance().isOnlyPreventAddiction();
        startGameChecked(context, appId, sourceType, channelInfo, keepAlive, startUp, lightMenuEnabled, extensibleInfo, preventAddictionEnabled);
    }

    /**
     * Stops with a long toast and launches nothing when appId is null or empty, or when HybridUtil
     * reports no offscreen support. The caller gets no result either way.
     */
    static void startGameChecked(final Context context, final String appId, final String sourceType, final String channelInfo, final boolean keepAlive,final int startUp, final boolean lightMenuEnabled, final String extensibleInfo, final boolean preventAddictionEnabled) {
        if (TextUtils.isEmpty(appId)) {
            Toast.makeText(context, context.getString(R.string.minigame_mini_game_name_is_empty), Toast.LENGTH_LONG).show();
            return;
        }

        boolean isSupport = HybridUtil.isSupportOffscreen(context);
        if (!isSupport) {
            Toast.makeText(context, context.getString(R.string.minigame_mini_game_engine_not_support), Toast.LENGTH_LONG).show();
            return;
        }

        requestOffscreenGame(context, appId, sourceType, channelInfo, keepAlive, startUp, lightMenuEnabled, extensibleInfo, preventAddictionEnabled);

    }

    /**
     * 请求快应用离屏启动游戏，根据返回的 launcherType 决定打开 GameActivity 还是通过 hap 链接打开
     */
    private static void requestOffscreenGame(final Context context, final String appId, final String sourceType, final String channelInfo, final boolean keepAlive,final int startUp, final boolean lightMenuEnabled, final String extensibleInfo, final boolean preventAddictionEnabled) {
        // The caller's keepAlive is only sent with this request. The activity later receives the
        // isRealKeepLiveMode value from the reply instead.
        HybridUtil.startOffscreenGame(context,
                appId,
                keepAlive,
                context.getPackageName(),
                sourceType,
                startUp,
                new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String response) {
                        if(code == 0) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // getString throws when any bind key is missing. The catch below
                                // swallows that, so nothing is launched.
                                String bindPkg = json.getString("bindPkg");
                                String bindServiceAction = json.getString("bindServiceAction");
                                String bindServiceClass = json.getString("bindServiceClass");
                                //真保活场景字段
                                boolean realKeepLiveMode = json.optBoolean("isRealKeepLiveMode", false);
                                // A missing launcherType becomes -1 and takes the second-check
                                // branch. For example, 1 starts GameActivity, -1 re-checks, and 0
                                // or 2 open the URI.
                                int launcherType = json.optInt("launcherType", -1);

                                /**
                                 * launcherType 取值
                                 * 1 直接启动 GameActivity
                                 * 小于0 需判断快应用是否支持检查启动类型
                                 * 其它 通过 hap 链接打开
                                 */

                                if(launcherType == 1) {
                                    launchGameActivity(context, appId,
                                            sourceType,
                                            channelInfo,
                                            realKeepLiveMode ,
                                            lightMenuEnabled,
                                            extensibleInfo,
                                            bindPkg,
                                            bindServiceAction,
                                            bindServiceClass,
                                            preventAddictionEnabled);
                                }else if(launcherType < 0) {
                                    /***
                                     * 快应用支持检查启动类型时，再次确认启动类型
                                     */
                                    if(!HybridUtil.isSupportCheckLauncherType(context)) {
                                        launchGameActivity(context, appId,
                                                sourceType,
                                                channelInfo,
                                                realKeepLiveMode ,
                                                lightMenuEnabled,
                                                extensibleInfo,
                                                bindPkg,
                                                bindServiceAction,
                                                bindServiceClass,
                                                preventAddictionEnabled);
                                    } else {
                                        launchAfterTypeCheck(bindPkg,
                                                bindServiceAction,
                                                bindServiceClass,
                                                realKeepLiveMode,
                                                context,
                                                sourceType,
                                                startUp,
                                                appId,
                                                channelInfo,
                                                lightMenuEnabled,
                                                extensibleInfo,
                                                preventAddictionEnabled);
                                    }
                                } else {
                                    // Covers every launcherType other than 1 and negative values.
                                    openByUri(context, appId, sourceType, channelInfo);
                                }

                            } catch (Exception e) {
                                // Any parse or launch failure is only printed, and the game is not
                                // opened.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Second query for the launcher type. Here launcherType is required: getInt throws when it is
     * absent, and the exception is swallowed. A value of 1 starts GameActivity and any other value
     * opens the URI. channelType carries the caller's channelInfo.
     */
    private static void launchAfterTypeCheck(final String bindPkg,
                                             final String bindServiceAction,
                                             final String bindServiceClass,
                                             final boolean realKeepLiveMode,
                                             final Context context,
                                             final String sourceType,
                                             final int startUp,
                                             final String appId,
                                             final String channelType,
                                             final boolean lightMenuEnabled,
                                             final String extensibleInfo,
                                             final boolean preventAddictionEnabled) {
        HybridUtil.checkOfsLauncherType(context, context.getPackageName(), sourceType, startUp, new Hybrid.Callback() {
            @Override
            public void callback(int code, String response) {
                if(code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int launcherType = jsonObject.getInt("launcherType");

                        if(launcherType == 1) {
                            launchGameActivity(context, appId, sourceType, channelType, realKeepLiveMode, lightMenuEnabled, extensibleInfo, bindPkg,
                                    bindServiceAction, bindServiceClass, preventAddictionEnabled);
                        } else {
                            openByUri(context, appId, sourceType, channelType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The extra keys written here must match the ones onCreate reads. FLAG_ACTIVITY_NEW_TASK is
     * needed because the context may be an application context rather than an activity.
     */
    private static void launchGameActivity(Context context,
                                           String appId,
                                           String sourceType,
                                           String channelInfo,
                                           boolean keepAlive,
                                           boolean lightMenuEnabled,
                                           String extensibleInfo,
                                           String callbackPkg,
                                           String callbackServiceAction,
                                           String callbackServiceClass,
                                           boolean isPreventAddictionEnabled) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_game_appId", appId);
        intent.putExtra("extra_source_type", sourceType);
        intent.putExtra("extra_channel_type", channelInfo);
        intent.putExtra("extra_keep_alive", keepAlive);
        intent.putExtra("extra_isopen_menu", lightMenuEnabled);
        intent.putExtra("extra_extensible_info", extensibleInfo);
        intent.putExtra("extra_isonly_prevent_addiction", isPreventAddictionEnabled);
        intent.putExtra("extra_callback_bindpkg", callbackPkg);
        intent.putExtra("extra_callback_bindserviceaction", callbackServiceAction);
        intent.putExtra("extra_callback_bindserviceclass", callbackServiceClass);
        context.startActivity(intent);
    }

    public static void openByUri(Context context, String appId, String sourceType, String channelInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(String.format("hap://app/%s/?__SRC__={\"type\":\"%s\",\"packageName\":\"%s\",\"extra\":{\"channelInfo\":\"%s\"}}", appId, sourceType, context.getPackageName(), channelInfo)));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive flags are applied before the layout is set, and again on configuration and
        // focus changes.
        applyImmersiveUi();
        setContentView(R.layout.minigame_activity_game);
        Intent intent = getIntent();

        if (intent != null) {
            appId = intent.getStringExtra("extra_game_appId");
            sourceType = intent.getStringExtra("extra_source_type");
            channelType = intent.getStringExtra("extra_channel_type");
            keepAlive = intent.getBooleanExtra("extra_keep_alive", false);
            // A missing menu extra means the menu is enabled, while a missing keep-alive extra
            // means false.
            openMenu = intent.getBooleanExtra("extra_isopen_menu", true);
            extensibleInfo = intent.getStringExtra("extra_extensible_info");
            callbackPackage = intent.getStringExtra("extra_callback_bindpkg");
            callbackServiceAction = intent.getStringExtra("extra_callback_bindserviceaction");
            callbackServiceClass = intent.getStringExtra("extra_callback_bindserviceclass");
            boolean isOnlyPreventAddiction = intent.getBooleanExtra("extra_isonly_prevent_addiction",false);
            // Stored in the singleton so startGameUsingSettings can reuse it on a relaunch.
            PreventAddictionManager.getInstance().setOnlyPreventAddiction(isOnlyPreventAddiction);
        }
        // Registration happens before the appId check, so an empty id is registered briefly before
        // initGame finishes the activity.
        GameSessionManager.getInstance().setCurrentGame(appId, this);
        initGame();
    }

    /**
     * Finishes the activity when appId is empty. The manager and callback are created only on the
     * first call, and later calls reuse them and only re-run renderManager.initGame on the
     * container.
     */
    public void initGame() {
        if (TextUtils.isEmpty(appId)) {
            finish();
            return;
        }
        if (renderManager == null) {
            renderManager = new OffscreenRenderManger(getApplicationContext(), keepAlive, callbackPackage, callbackServiceAction, callbackServiceClass);
            runtimeCallback = new GameRuntimeCallback(this, renderManager, openMenu, channelType, keepAlive, sourceType, extensibleInfo);
            renderManager.setCallback(runtimeCallback);
        }
        FrameLayout container = findViewById(R.id.game_view_container);
        renderManager.initGame(container, appId, sourceType, channelType, keepAlive, openMenu);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Split-screen is only warned about with a toast. The game keeps running.
        if(isInMultiWindowMode){
            Toast.makeText(this, getString(R.string.minigame_donot_support_split_screen_mode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyImmersiveUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Restores the immersive flags when focus returns, for example after a dialog closes.
        applyImmersiveUi();
        if (renderManager != null)
        {
            renderManager.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (renderManager != null)
        {
            renderManager.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (renderManager != null)
        {
            renderManager.onActivityResume();
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (renderManager != null) {
            renderManager.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // For example, resume at 10000 ms and stop at 70000 ms gives 60000 ms for this stretch.
        long usedTime = System.currentTimeMillis() - startTime;
        // reportUsageTime reads the stored total before addUsedTime adds this stretch, so
        // todayUsedTime becomes stored plus this stretch. Swapping the two calls would count the
        // stretch twice.
        reportUsageTime(usedTime);
        UsedTimeUtils.addUsedTime(this, appId, usedTime);
        if (renderManager != null) {
            renderManager.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        // No manager means no game was set up, so only the platform teardown runs.
        if (renderManager == null) {
            super.onDestroy();
            return;
        }
        renderManager.onActivityDestroy();
        GameSessionManager.getInstance().clearCurrentGame();
        // In real keep-live mode the game is left running after the activity is destroyed.
        if (!renderManager.isRealKeepLiveMode()) {
            renderManager.destroyGame();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 5000 ms shows the hint. Another at 6500 ms is within 2000 ms and
        // exits, while one at 7500 ms would only show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime < 2 * 1000) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.minigame_back_hint), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the menu enabled, the back key goes to the close flow and is consumed. The
        // double-press exit above then applies only when the menu is off.
        if (keyCode == KeyEvent.KEYCODE_BACK && openMenu && runtimeCallback != null) {
            runtimeCallback.handleCloseClick(openMenu);
            // Not transfer to super
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void reportUsageTime(long time) {
        // Broadcasts this stretch and the running total, both in milliseconds, to any receiver of
        // this action.
        Intent intentBoard = new Intent("com.vivo.game.os.exit");
        long gameTotalTime = UsedTimeUtils.getUsedTime(this, appId);
        Bundle bundle = new Bundle();
        bundle.putLong("gameUsedTime", time);
        bundle.putLong("todayUsedTime", gameTotalTime + time);
        intentBoard.putExtras(bundle);
        sendBroadcast(intentBoard);
    }

    public void applyImmersiveUi() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //导航栏设为透明
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Hides the status and navigation bars and lays content out behind them. The sticky
        // immersive flag lets a swipe show the bars briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void setOrientation(String orientation) {
        // Only "portrait" and "landscape" are recognised. Any other value, including null, leaves
        // the orientation unchanged, and a matching request is not repeated.
        if ("portrait".equals(orientation) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if ("landscape".equals(orientation) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
