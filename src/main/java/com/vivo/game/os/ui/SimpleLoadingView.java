/*
 * Loading screen that shows only the pre-addiction layout, with no progress bar. The layout is
 * added once in the constructor; show and showMainView make the container visible, hide makes it
 * gone, and progress and preview calls have no effect.
 */
package com.vivo.game.os.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.game.os.R;

class SimpleLoadingView implements LoadingView {
    private ViewGroup loadingContainer;

    SimpleLoadingView(Activity activity) {
        this.loadingContainer = activity.findViewById(R.id.game_loading_container);
        this.loadingContainer.setVisibility(View.VISIBLE);
        // Unlike the progress view, the layout stays in the container after hide, so a later show
        // brings it back.
        this.loadingContainer.addView(LayoutInflater.from(activity).inflate(R.layout.minigame_pre_addicted_view, null));
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void show() {
        showMainView();
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void hide() {
        this.loadingContainer.setVisibility(View.GONE);
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void setProgress(int current) {
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void showMainView() {
        this.loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void onPreviewReady() {
    }
}
