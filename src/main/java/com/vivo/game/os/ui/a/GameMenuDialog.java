/*
 * Bottom-sheet menu for a running game with two actions: add a home-screen shortcut, and exit. The
 * constructor places the window by orientation: landscape anchors it top-right with the right-side
 * animation, and other values place it at the bottom with the default animation. onCreate picks
 * the matching layout and wires the two items. The shortcut item hands the game details to
 * HybridUtil.shortcutInstall and toasts the response message when the parsed responseCode is 1,
 * and the exit item calls the ExitListener set by the caller.
 */
package com.vivo.game.os.ui.a;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.vivo.game.os.R;
import com.vivo.game.os.utils.HybridUtil;
import com.vivo.game.os.utils.LogUtils;
import com.vivo.hybrid.sdk.Hybrid;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMenuDialog extends Dialog {
    private Activity activity;
    private final String channelType;
    private final boolean keepAlive;
    private String gamePackage;
    private String gameName;
    private String gameIconUrl;
    private String orientation;
    /**
     * Optional; exit still dismisses the dialog when none is set.
     */
    private ExitListener exitListener;
    private View menuView;

    public interface ExitListener {
        void onExit();
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public GameMenuDialog(Activity activity, String gamePackage, String gameName, String orientation, String gameIconUrl, String channelType, boolean keepAlive) {
        super(activity, R.style.GameBottomDialogStyle);
        this.activity = activity;
        this.gamePackage = gamePackage;
        this.gameName = gameName;
        this.gameIconUrl = gameIconUrl;
        this.orientation = orientation;
        this.channelType = channelType;
        // A tap outside cancels the dialog without calling the exit listener.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            // The decor keeps 170 px of padding at the bottom.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.getDecorView().setPadding(0, 0, 0, 170);
            // Only the exact string landscape counts; null and any other value get the bottom
            // placement.
            if ("landscape".equals(orientation)) {
                params.x = 200;
                params.y = 106;
                // x=200 and y=106 offset the dialog from the top right corner.
                // It uses the right-side animation.
                window.setGravity(Gravity.TOP | Gravity.RIGHT);
                // setAttributes pushes the width, height and x and y offsets set on params to the
                // window.
                window.setAttributes(params);
                window.setWindowAnimations(R.style.GameRightDialogAnimationStyle);
            } else {
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
                window.setWindowAnimations(R.style.GameDialogAnimationStyle);
            }
        }
        this.keepAlive = keepAlive;
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same orientation test as the constructor, so window placement and layout stay paired.
        if ("landscape".equals(this.orientation)) {
            this.menuView = getLayoutInflater().inflate(R.layout.minigame_menu_dialog_right, null);
        } else {
            this.menuView = getLayoutInflater().inflate(R.layout.minigame_menu_dialog, null);
        }
        setContentView(this.menuView);
        bindMenuItems();
    }

    private void bindMenuItems() {
        // Both ids must exist in either layout; a missing one makes findViewById return null and
        // the setOnClickListener call below throw.
        View exitLayout = this.menuView.findViewById(R.id.menu_exit);
        View shortcutLayout = this.menuView.findViewById(R.id.menu_add_shortcut_game);
        shortcutLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                HybridUtil.shortcutInstall(GameMenuDialog.this.activity, GameMenuDialog.this.gamePackage, GameMenuDialog.this.gameName, GameMenuDialog.this.gameIconUrl, GameMenuDialog.this.channelType, GameMenuDialog.this.keepAlive, new Hybrid.Callback() {
                    @Override // com.vivo.hybrid.sdk.Hybrid.Callback
                    public void callback(int code, String response) {
                        try {
                            // Nonzero codes and responseCode values other than 1 end silently;
                            // only malformed JSON logs a warning.
                            if (code == 0) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = ResponseParser.getString("responseMsg", jsonObject);
                                int responseCode = ResponseParser.getInt(jsonObject, "responseCode");
                                if (responseCode == 1) {
                                    Toast.makeText(GameMenuDialog.this.activity, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.w("GameMenuDialog", "game card shortcut install json exception");
                        }
                    }
                });
                // Dismisses right after starting the install, without waiting for the callback,
                // which toasts on the activity instead of the dialog.
                GameMenuDialog.this.dismiss();
            }
        });
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (GameMenuDialog.this.exitListener != null) {
                    GameMenuDialog.this.exitListener.onExit();
                }
                // The listener runs first, while the dialog is still showing.
                GameMenuDialog.this.dismiss();
            }
        });
    }

    @Override // android.app.Dialog
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The window is shown without focus and the system UI visibility is applied first. The flag is then cleared so the dialog can take input.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(5894);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
