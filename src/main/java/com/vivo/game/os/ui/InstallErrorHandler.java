/*
 * Shows an install-error panel inflated from a ViewStub on the host activity. Its back button
 * finishes the activity. When an app id is known, its refresh button starts
 * GameProcessRestartActivity with the same launch settings and then finishes the activity.
 */
package com.vivo.game.os.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.vivo.game.os.R;

class InstallErrorHandler {
    private Activity activity;

    InstallErrorHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call at most once per activity. inflate replaces the stub in the view tree, so a second
     * call's lookup finds no stub.
     */
    void showInstallError(final String appId,
                          final String channelType,
                          final boolean lightMenuEnabled,
                          final boolean keepAlive,
                          final String sourceType,
                          final String extensibleInfo) {

        if (isActivityAlive()) {
            ViewStub errorStub = activity.findViewById(R.id.minigame_vs_install_error);
            View errorView = errorStub.inflate();
            errorView.setVisibility(View.VISIBLE);
            errorView.findViewById(R.id.minigame_tv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            // Without an app id there is nothing to restart, so the refresh button is hidden.
            if (TextUtils.isEmpty(appId)) {
                errorView.findViewById(R.id.minigame_tv_refresh).setVisibility(View.GONE);
            } else {
                errorView.findViewById(R.id.minigame_tv_refresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameProcessRestartActivity.startRestart(activity,
                                appId,
                                sourceType,
                                channelType,
                                lightMenuEnabled,
                                keepAlive,
                                extensibleInfo);
                        finishActivity();
                    }
                });
            }
        }
    }

    /**
     * Checks only isFinishing, not whether the activity is destroyed.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
