package com.vivo.game.os.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.game.os.R;
import com.vivo.game.os.manger.OffscreenContract;
import com.vivo.game.os.manger.OffscreenRenderManger;
import com.vivo.game.os.utils.LogUtils;

/**
 * Receives runtime launch and install events and moves the loading overlay through progress 10,
 * 50, 70, 99 and then 100. It also finishes, restarts or keeps the hosting activity depending on
 * what the runtime reports.
 */
public class GameRuntimeCallback implements OffscreenContract.LocalCallback, OffscreenContract.RemoteCallback {
    private String extInfo;
    private final String gameKey;
    private boolean finishOnDestroy = true;
    private final boolean isLandscapeFlag;
    private final boolean shortcutEnabled;
    private final String shortcutName;
    private GameActivity activity;
    private String gamePackage;
    private String gameTitle;
    private String gameUrl;
    private long lastLogTime;
    private LoadingView loadingView;
    private CloseViewHandler menuDialog;
    private String orientation;
    private OffscreenRenderManger runtimeManager;
    private InstallErrorHandler shortcutDialog;

    GameRuntimeCallback(GameActivity gameActivity, OffscreenRenderManger offscreenRenderManger, boolean shortcutEnabled, String shortcutName, boolean isLandscapeFlag, String gameKey, String extInfo) {
        this.activity = gameActivity;
        this.runtimeManager = offscreenRenderManger;
        // Registers itself before the loading view exists, so the runtime can call back into this
        // instance from the start.
        this.runtimeManager.setLocalCallback(this);
        // Pre-addicted users get the static overlay, which ignores progress. Everyone else gets
        // the animated bar.
        if (PreventAddictionManager.getInstance().isPreAddicted()) {
            this.loadingView = new SimpleLoadingView(this.activity);
        } else {
            this.loadingView = new ProgressLoadingView(this.activity);
        }
        this.menuDialog = new CloseViewHandler(this.activity);
        this.shortcutDialog = new InstallErrorHandler(this.activity);
        this.loadingView.show();
        this.loadingView.setProgress(10);
        this.shortcutEnabled = shortcutEnabled;
        this.shortcutName = shortcutName;
        this.isLandscapeFlag = isLandscapeFlag;
        this.gameKey = gameKey;
        this.extInfo = extInfo;
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.LocalCallback
    public void onGameInited() {
        logCost("onGameInited");
        // The launch mode is set before the extension info is sent and the install is requested.
        this.runtimeManager.setLaunchMode(-1);
        this.runtimeManager.sendExtensibleInfo("union_ext_info", this.extInfo);
        this.loadingView.setProgress(50);
        this.runtimeManager.installGame();
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.LocalCallback
    public void onPreviewInfo(String gamePackage, String gameTitle, String gameUrl, String orientation) {
        logCost("onPreviewInfo");
        this.loadingView.setProgress(70);
        this.gamePackage = gamePackage;
        // An empty orientation falls back to "portrait", so setOrientation never receives an empty
        // value.
        if (TextUtils.isEmpty(orientation)) {
            orientation = "portrait";
        }
        this.activity.setOrientation(orientation);
        this.loadingView.onPreviewReady();
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.LocalCallback
    public void onGameInstalled(String gamePackage, String gameTitle, String gameUrl, String orientation) {
        logCost("onGameInstalled");
        this.loadingView.setProgress(99);
        this.gamePackage = gamePackage;
        if (TextUtils.isEmpty(orientation)) {
            orientation = "portrait";
        }
        // Title, url and orientation are stored only here, not in onPreviewInfo. The menu binds
        // them later.
        this.orientation = orientation;
        this.gameTitle = gameTitle;
        this.gameUrl = gameUrl;
        this.activity.setOrientation(orientation);
        this.loadingView.showMainView();
        this.menuDialog.updateData(this.gamePackage, this.orientation, this.gameTitle, this.gameUrl, this.shortcutName, this.isLandscapeFlag);
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.LocalCallback
    public void onGameInstalledFailed(int errorCode, int error2) {
        // 301 shows the sold-out toast and finishes the activity without touching the runtime.
        if (errorCode == 301) {
            showToast(this.activity.getString(R.string.minigame_sold_out));
            this.activity.finish();
            return;
        }
        if (errorCode != -1001) {
            if (errorCode == -1002) {
                // Cleared before killGame so that the following onGameDestroy restarts the game
                // instead of finishing the activity.
                this.finishOnDestroy = false;
                this.runtimeManager.killGame();
                return;
            } else {
                // Every code other than 301, -1001 and -1002 opens the install error dialog with
                // the current launch data.
                this.shortcutDialog.showInstallError(this.gamePackage, this.activity.channelType, this.shortcutEnabled, this.isLandscapeFlag, this.gameKey, this.extInfo);
                return;
            }
        }
        // -1001 follows the same steps as onGameCreated and also drives focus, onStart and
        // onResume on the activity directly.
        this.loadingView.hide();
        this.menuDialog.bind(this.shortcutEnabled, this.gamePackage, this.orientation, this.gameTitle, this.gameUrl, this.shortcutName, this.isLandscapeFlag);
        this.loadingView.setProgress(100);
        this.activity.onWindowFocusChanged(true);
        this.activity.onStart();
        this.activity.onResume();
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.RemoteCallback
    public void onSnapshotCb() {
        logCost("onSnapshotCb");
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.RemoteCallback
    public void onGameCreated() {
        logCost("onGameCreated");
        this.loadingView.hide();
        this.menuDialog.bind(this.shortcutEnabled, this.gamePackage, this.orientation, this.gameTitle, this.gameUrl, this.shortcutName, this.isLandscapeFlag);
        this.loadingView.setProgress(100);
        this.activity.onResume();
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.RemoteCallback
    public void onGameDestroy() {
        // Destroy can arrive with no activity attached; nothing happens then.
        if (this.activity == null) {
            return;
        }
        if (this.finishOnDestroy) {
            GameActivity gameActivity = this.activity;
            // Skips finish when the activity is already finishing, so finish is not requested
            // twice.
            if (gameActivity.isFinishing()) {
                return;
            }
            this.activity.finish();
            return;
        }
        // Restart path after a -1002 kill. The flag is reset so the next destroy finishes normally
        // again.
        this.finishOnDestroy = true;
        this.activity.initGame();
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.RemoteCallback
    public void onGameRuntimeException(Exception e) {
    }

    /**
     * Logs milliseconds since the previous event. The first event logs 0 because lastLogTime
     * starts at 0. For example, events at t=1000 and t=1250 log 0 and then 250.
     */
    private void logCost(String event) {
        long currentTimeMillis;
        if (this.lastLogTime <= 0) {
            currentTimeMillis = 0;
        } else {
            currentTimeMillis = System.currentTimeMillis() - this.lastLogTime;
        }
        LogUtils.i("GameRuntimeImpl", event + "  ,cost:  " + currentTimeMillis);
        this.lastLogTime = System.currentTimeMillis();
    }

    private void showToast(String hint) {
        Toast.makeText(this.activity.getApplicationContext(), hint, 0).show();
    }

    /**
     * Safe before the menu handler exists; the call is simply dropped.
     */
    void setLoadingVisible(boolean isShow) {
        CloseViewHandler closeViewHandler = this.menuDialog;
        if (closeViewHandler != null) {
            closeViewHandler.handleCloseClick(isShow);
        }
    }
}
