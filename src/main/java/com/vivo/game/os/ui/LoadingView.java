/*
 * Contract for the loading screens the runtime callback drives during game startup.
 */
package com.vivo.game.os.ui;

interface LoadingView {
    void hide();

    void onPreviewReady();

    void setProgress(int current);

    void show();

    void showMainView();
}
