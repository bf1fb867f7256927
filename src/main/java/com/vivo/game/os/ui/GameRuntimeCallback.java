/*
 * Turns the render manager's game lifecycle events into loading-screen progress, orientation
 * changes and close-control setup for the game activity. The constructor registers the object as
 * the manager's local callback and shows a loading view at 10. After that, onGameInited reports 50
 * and starts the install, onPreviewInfo reports 70, and onGameInstalled reports 99 while storing
 * the package, title, URL and orientation. onGameCreated, or an install failure with code -1001,
 * hides the loading view and binds the close control. The finishOnDestroy flag links the
 * install-failure and destroy handlers, so one destroy after a -1002 failure restarts the game
 * instead of finishing.
 */
package com.vivo.game.os.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.game.os.R;
import com.vivo.game.os.manger.OffscreenContract;
import com.vivo.game.os.manger.OffscreenRenderManger;
import com.vivo.game.os.utils.LogUtils;

public class GameRuntimeCallback implements OffscreenContract.LocalCallback, OffscreenContract.RemoteCallback {
    private String extensibleInfo;
    private final String sourceType;
    /**
     * Cleared only by the -1002 install failure; onGameDestroy sets it back to true after using it
     * once.
     */
    private boolean finishOnDestroy = true;
    private final boolean keepAlive;
    private final boolean lightMenuEnabled;
    private final String channelType;
    private GameActivity activity;
    private String gamePackage;
    private String gameTitle;
    private String gameUrl;
    /**
     * Time of the previous logCost call in milliseconds; 0 until the first event is logged.
     */
    private long lastLogTime;
    private LoadingView loadingView;
    private CloseViewHandler closeViewHandler;
    private String orientation;
    private OffscreenRenderManger renderManager;
    private InstallErrorHandler installErrorHandler;

    GameRuntimeCallback(GameActivity activity, OffscreenRenderManger renderManager, boolean lightMenuEnabled, String channelType, boolean keepAlive, String sourceType, String extensibleInfo) {
        this.activity = activity;
        this.renderManager = renderManager;
        this.renderManager.setLocalCallback(this);
        // Under pre-addiction the simple view is used, which ignores every setProgress call, so
        // the progress values below only move the bar in the progress view.
        if (PreventAddictionManager.getInstance().isPreAddicted()) {
            this.loadingView = new SimpleLoadingView(this.activity);
        } else {
            this.loadingView = new ProgressLoadingView(this.activity);
        }
        this.closeViewHandler = new CloseViewHandler(this.activity);
        this.installErrorHandler = new InstallErrorHandler(this.activity);
        this.loadingView.show();
        this.loadingView.setProgress(10);
        this.lightMenuEnabled = lightMenuEnabled;
        this.channelType = channelType;
        this.keepAlive = keepAlive;
        this.sourceType = sourceType;
        this.extensibleInfo = extensibleInfo;
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.LocalCallback
    public void onGameInited() {
        logCost("onGameInited");
        this.renderManager.setLaunchMode(-1);
        this.renderManager.sendExtensibleInfo("union_ext_info", this.extensibleInfo);
        this.loadingView.setProgress(50);
        this.renderManager.installGame();
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.LocalCallback
    public void onPreviewInfo(String gamePackage, String gameTitle, String gameUrl, String orientation) {
        logCost("onPreviewInfo");
        this.loadingView.setProgress(70);
        // Only the package is kept here; the orientation, defaulted to portrait when null or
        // empty, goes to the activity but not to the field, which onGameInstalled sets.
        this.gamePackage = gamePackage;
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
        this.orientation = orientation;
        this.gameTitle = gameTitle;
        this.gameUrl = gameUrl;
        this.activity.setOrientation(orientation);
        this.loadingView.showMainView();
        // The close handler gets the data now, while binding waits for onGameCreated or the -1001
        // failure path.
        this.closeViewHandler.updateData(this.gamePackage, this.orientation, this.gameTitle, this.gameUrl, this.channelType, this.keepAlive);
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.LocalCallback
    public void onGameInstalledFailed(int errorCode, int error2) {
        // Code 301 shows the sold-out string and finishes the activity; codes other than 301,
        // -1001 and -1002 go to the install error handler with the current package and options.
        if (errorCode == 301) {
            showToast(this.activity.getString(R.string.minigame_sold_out));
            this.activity.finish();
            return;
        }
        if (errorCode != -1001) {
            if (errorCode == -1002) {
                // With the flag cleared, an onGameDestroy that arrives after killGame calls
                // initGame instead of finishing the activity.
                this.finishOnDestroy = false;
                this.renderManager.killGame();
                return;
            } else {
                this.installErrorHandler.showInstallError(this.gamePackage, this.activity.channelType, this.lightMenuEnabled, this.keepAlive, this.sourceType, this.extensibleInfo);
                return;
            }
        }
        // Code -1001 takes the same steps as onGameCreated and also drives the activity's focus,
        // start and resume callbacks by hand; title, URL and orientation are whatever
        // onGameInstalled last stored, or null if it has not run.
        this.loadingView.hide();
        this.closeViewHandler.bind(this.lightMenuEnabled, this.gamePackage, this.orientation, this.gameTitle, this.gameUrl, this.channelType, this.keepAlive);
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
        this.closeViewHandler.bind(this.lightMenuEnabled, this.gamePackage, this.orientation, this.gameTitle, this.gameUrl, this.channelType, this.keepAlive);
        this.loadingView.setProgress(100);
        this.activity.onResume();
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.RemoteCallback
    public void onGameDestroy() {
        if (this.activity == null) {
            return;
        }
        // A finish is skipped when the activity is already finishing, so repeated destroy events
        // finish it once.
        if (this.finishOnDestroy) {
            if (this.activity.isFinishing()) {
                return;
            }
            this.activity.finish();
            return;
        }
        // Reset first so only one destroy per -1002 failure restarts the game.
        this.finishOnDestroy = true;
        this.activity.initGame();
    }

    @Override // com.vivo.game.os.manger.OffscreenContract.RemoteCallback
    public void onGameRuntimeException(Exception e) {
    }

    private void logCost(String event) {
        long cost;
        // The first event logs a cost of 0; afterwards the cost is the time since the previous
        // event, e.g. events 250 ms apart log cost 250.
        if (this.lastLogTime <= 0) {
            cost = 0;
        } else {
            cost = System.currentTimeMillis() - this.lastLogTime;
        }
        LogUtils.i("GameRuntimeImpl", event + "  ,cost:  " + cost);
        this.lastLogTime = System.currentTimeMillis();
    }

    private void showToast(String hint) {
        Toast.makeText(this.activity.getApplicationContext(), hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the close button's flow for the back key. Safe before the close handler exists; the call
     * is simply dropped.
     */
    void handleCloseClick(boolean lightMenuEnabled) {
        if (this.closeViewHandler != null) {
            this.closeViewHandler.handleCloseClick(lightMenuEnabled);
        }
    }
}
