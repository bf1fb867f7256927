/*
 * Wires a game screen's close and menu controls to exit flows that run through HybridUtil. bind
 * stores the game data and attaches the click listeners. updateData later refreshes the same
 * fields, which the dialogs read when they are clicked. A close click either asks the hybrid side
 * for an exit decision or falls back to the activity's back handling. The reply's responseCode
 * then leads to finishing, a back press, or a QuitShortcutDialog whose buttons report the user's
 * choice before finishing. menuDialog and shortcutDialog are the shared dialog state: each is
 * replaced when it opens and cleared by dismissDialogs.
 */
package com.vivo.game.os.ui;

import android.app.Activity;
import android.view.View;

import com.vivo.game.os.R;
import com.vivo.game.os.ui.a.GameMenuDialog;
import com.vivo.game.os.ui.a.QuitShortcutDialog;
import com.vivo.game.os.ui.a.ResponseParser;
import com.vivo.game.os.utils.HybridUtil;
import com.vivo.game.os.utils.LogUtils;
import com.vivo.hybrid.sdk.Hybrid;

import org.json.JSONException;
import org.json.JSONObject;

class CloseViewHandler {

    /**
     * Log tag used when the exit response cannot be parsed.
     */
    private String tag = "CloseViewHandler";
    /**
     * Any of these three views may be null when the current layout lacks the id, so each use is
     * null-checked.
     */
    private View closeText;
    private View closeButton;
    private View menuButton;
    private Activity activity;

    /**
     * Only the latest instance is kept. Listeners read this field at click time.
     */
    private QuitShortcutDialog shortcutDialog;
    private GameMenuDialog menuDialog;
    /**
     * Set by bind and overwritten by updateData. showExitDialog, confirmExit and
     * onShortcutExitResult read the current values.
     */
    private String gamePackage;
    private String orientation;
    private String gameTitle;
    private String gameIconUrl;
    private String channelType;
    private boolean keepAlive;

    /**
     * Views are looked up once. findViewById searches the activity's current content view, so the
     * handler must be built after setContentView, or all three stay null.
     */
    CloseViewHandler(Activity activity) {
        this.activity = activity;
        closeText = activity.findViewById(R.id.minigame_tv_close);
        closeButton = activity.findViewById(R.id.minigame_close);
        menuButton = activity.findViewById(R.id.minigame_tv_menu);
    }

    /**
     * lightMenuEnabled is not stored in a field. The listeners capture it, so later updateData
     * calls cannot change it. Calling bind again replaces both click listeners because
     * setOnClickListener keeps only one.
     */
    void bind(final boolean lightMenuEnabled,
              String gamePackage,
              String orientation,
              final String gameTitle,
              String gameIconUrl,
              String channelType,
              boolean keepAlive) {
        this.gamePackage = gamePackage;
        this.orientation = orientation;
        this.gameTitle = gameTitle;
        this.gameIconUrl = gameIconUrl;
        this.channelType = channelType;
        this.keepAlive = keepAlive;

        // Only visibility is set here. Close clicks are handled by closeText, not by closeButton.
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }

        if (closeText != null) {
            closeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCloseClick(lightMenuEnabled);
                }
            });
        }
        // The menu needs the same two conditions that make handleCloseClick show the exit dialog.
        // Otherwise the menu is hidden, and close falls back to a back press.
        if (lightMenuEnabled && menuButton != null && HybridUtil.isSupportCheckLauncherType(activity)) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does not open a dialog for a window that is going away.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }

                    // Dismisses the previous menu first, so at most one menu dialog is on screen.
                    if (menuDialog != null && menuDialog.isShowing()) {
                        menuDialog.dismiss();
                    }
                    // The qualified fields follow later updateData calls. The unqualified
                    // keepAlive here is the bind parameter and keeps its bind-time value.
                    menuDialog = new GameMenuDialog(activity, CloseViewHandler.this.gamePackage, CloseViewHandler.this.gameTitle, CloseViewHandler.this.orientation, CloseViewHandler.this.gameIconUrl, CloseViewHandler.this.channelType, keepAlive);
                    menuDialog.setExitListener(new GameMenuDialog.ExitListener() {
                        @Override
                        public void onExit() {
                            // The menu path passes true, so a responseCode of 2 finishes the
                            // activity directly instead of going through onBackPressed.
                            showExitDialog(true);
                        }
                    });
                    menuDialog.show();
                }
            });
        } else {
            if (menuButton != null) {
                menuButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For example, lightMenuEnabled false gives exitByBackPress even when HybridUtil reports
     * support. With it true and support present, the exit dialog flow runs.
     */
    void handleCloseClick(boolean lightMenuEnabled) {
        if (lightMenuEnabled && HybridUtil.isSupportCheckLauncherType(activity)) {
            showExitDialog(false);
        } else {
            exitByBackPress();
        }
    }

    /**
     * Asks HybridUtil to show an exit dialog and reacts only when the callback code is 0. Any
     * other code leaves the activity as it is. isFinishOnDialogShow only selects how a
     * responseCode of 2 closes the activity.
     */
    private void showExitDialog(final boolean isFinishOnDialogShow) {
        HybridUtil.showExitDialog(activity,
                gamePackage,
                gameTitle,
                gameIconUrl,
                1,
                false,
                channelType,
                keepAlive,
                new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String response) {
                        if (code == 0) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                int responseCode = ResponseParser.getInt(jsonObject,
                                        "responseCode");

                                // 2：退出游戏，3：显示快捷方式对话框
                                switch (responseCode) {
                                    case 2:
                                        if (isFinishOnDialogShow) {
                                            finishActivity();
                                        } else {
                                            exitByBackPress();
                                        }
                                        break;
                                    case 3:
                                        showShortcutDialog(true);
                                        break;
                                    // Any other responseCode is ignored, and the game keeps
                                    // running.
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged, so no exit or dialog
                                // follows.
                                LogUtils.w(tag, "game card shortcut install json exception");
                            }
                        }
                    }
                });
    }

    /**
     * Uses the activity's own back handling, so whatever that override does applies, rather than
     * finishing outright.
     */
    private void exitByBackPress() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns false without showing anything when the activity is dying or a shortcut dialog is
     * already showing, so repeated replies do not stack dialogs.
     */
    private boolean showShortcutDialog(final boolean finishOnDialogShow) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (shortcutDialog != null && shortcutDialog.isShowing()) {
            return false;
        }
        shortcutDialog = new QuitShortcutDialog(activity, orientation, gamePackage);
        // Confirm reports the choice and waits for a success code before closing. Cancel closes at
        // once. Both read the remember flag when clicked.
        shortcutDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShortcutExitResult(shortcutDialog.isRemembered());
            }
        });
        shortcutDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit(shortcutDialog.isRemembered());
            }
        });
        // Title and message are both formatted with the game title current at the time of showing.
        shortcutDialog.setTitle(activity.getString(R.string.minigame_dlg_shortcut_title_name, gameTitle));
        shortcutDialog.setMessage(activity.getString(R.string.minigame_dlg_shortcut_message_name, gameTitle));
        shortcutDialog.show();
        return true;
    }

    /**
     * When remember is set, the choice is reported with an empty callback. The activity finishes
     * right away without waiting for the reply, unlike onShortcutExitResult.
     */
    private void confirmExit(boolean withRemember) {
        if (withRemember) {
            HybridUtil.showExitDialog(activity,
                    gamePackage,
                    gameTitle,
                    gameIconUrl,
                    2,
                    true,
                    channelType,
                    keepAlive,
                    new Hybrid.Callback() {
                        @Override
                        public void callback(int code, String response) {
                        }
                    });

        }
        dismissDialogs();
        finishActivity();
    }

    /**
     * Closes only when the reply code is 0. On any other code the shortcut dialog stays open and
     * the game keeps running.
     */
    private void onShortcutExitResult(final boolean remember) {
        HybridUtil.showExitDialog(activity,
                gamePackage,
                gameTitle,
                gameIconUrl,
                3,
                remember,
                channelType,
                keepAlive,
                new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String response) {
                        if (code == 0) {
                            dismissDialogs();
                            finishActivity();
                        }
                    }
                });
    }

    /**
     * A dialog field is cleared only when that dialog was showing. A reference to a hidden dialog
     * stays in place.
     */
    private void dismissDialogs() {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
            menuDialog = null;
        }

        if (shortcutDialog != null && shortcutDialog.isShowing()) {
            shortcutDialog.dismiss();
            shortcutDialog = null;
        }
    }

    /**
     * Refreshes only the data fields. Listeners, visibility, lightMenuEnabled and the keepAlive
     * captured by the menu listener keep their bind values.
     */
    void updateData(String gamePackage,
                    String orientation,
                    String gameTitle,
                    String gameIconUrl,
                    String channelType,
                    boolean keepAlive) {
        this.gamePackage = gamePackage;
        this.orientation = orientation;
        this.gameTitle = gameTitle;
        this.gameIconUrl = gameIconUrl;
        this.channelType = channelType;
        this.keepAlive = keepAlive;
    }
}
