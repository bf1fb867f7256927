/*
 * Confirmation dialog with a title, a message, a remember checkbox and confirm and cancel buttons,
 * laid out for landscape or portrait. Callers must set the title, message and both listeners
 * before the first show, because onCreate reads them once when binding the views. Later setter
 * calls do not update the views. The back key does nothing, while a tap outside still cancels.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vivo.game.os.R;

public class QuitShortcutDialog extends Dialog {
    private Activity activity;
    private View.OnClickListener cancelListener;
    private View contentView;
    private View.OnClickListener confirmListener;
    private String message;
    private String orientation;
    private CheckBox rememberCheckBox;
    private String gamePackage;
    private String title;

    @Override // android.app.Dialog
    public void onBackPressed() {
    }

    public QuitShortcutDialog(Activity activity, String orientation, String gamePackage) {
        super(activity, R.style.GameBottomDialogStyle);
        this.activity = activity;
        this.orientation = orientation;
        this.gamePackage = gamePackage;
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // No bottom padding here, where the game menu keeps 170.
            window.getDecorView().setPadding(0, 0, 0, 0);
            // In landscape the gravity goes through setGravity and adds horizontal centering; the
            // portrait path sets bottom gravity on params with the same width and height.
            if ("landscape".equals(orientation)) {
                // Both orientations use the same animation.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setAttributes(params);
                window.setWindowAnimations(R.style.GameDialogAnimationStyle);
                return;
            }
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.GameDialogAnimationStyle);
        }
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("landscape".equals(this.orientation)) {
            this.contentView = getLayoutInflater().inflate(R.layout.minigame_quit_shortcut_dialog_landscape, null);
        } else {
            this.contentView = getLayoutInflater().inflate(R.layout.minigame_quit_shortcut_dialog, null);
        }
        setContentView(this.contentView);
        bindViews();
    }

    /**
     * Same non-focusable show sequence as the game menu: FLAG_NOT_FOCUSABLE is set before show and cleared
     * after the system UI visibility is applied.
     */
    @Override // android.app.Dialog
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(5894);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void bindViews() {
        TextView titleText = this.contentView.findViewById(R.id.quit_shortcut_title);
        TextView messageText = this.contentView.findViewById(R.id.quit_shortcut_message);
        this.rememberCheckBox = this.contentView.findViewById(R.id.quit_shortcut_checkbox);
        Button confirmButton = this.contentView.findViewById(R.id.quit_shortcut_confirm);
        Button cancelButton = this.contentView.findViewById(R.id.quit_shortcut_cancel);
        // Each view is null-checked, so a layout lacking one of these ids just skips it; confirm
        // and cancel get whatever listeners were set, possibly null.
        if (titleText != null) {
            titleText.setText(this.title);
        }
        if (messageText != null) {
            messageText.setText(this.message);
        }
        if (confirmButton != null) {
            // Listeners are not wrapped, so pressing a button leaves the dialog open unless the
            // listener dismisses it.
            confirmButton.setOnClickListener(this.confirmListener);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this.cancelListener);
        }
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public boolean isRemembered() {
        // Read the box after the user confirms; before onCreate no box exists and the result is
        // false.
        if (this.rememberCheckBox != null) {
            return this.rememberCheckBox.isChecked();
        }
        return false;
    }

    /**
     * This String overload is chosen over Dialog.setTitle(CharSequence) for String arguments, so
     * it only stores the text for bindViews and does not set the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
