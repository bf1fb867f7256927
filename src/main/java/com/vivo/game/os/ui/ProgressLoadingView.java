/*
 * Shows a loading layout with a horizontal seek bar whose value creeps up toward targets set by
 * the runtime callback. ProgressController posts a loop to its own background thread; the loop
 * sleeps between steps and sends each value to the UI thread through the bar's post. showMainView
 * swaps the loading layout for the pre-addiction layout inside the same container. hide makes the
 * container gone and removes that layout again.
 */
package com.vivo.game.os.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.vivo.game.os.R;
import com.vivo.game.os.utils.HybridUtil;

class ProgressLoadingView implements LoadingView {
    private View addictedView;
    private View loadingView;
    private ViewGroup loadingContainer;
    private ProgressController progressController;

    ProgressLoadingView(Activity activity) {
        this.loadingContainer = activity.findViewById(R.id.game_loading_container);
        this.loadingContainer.setVisibility(View.VISIBLE);
        // Inflated now but only added to the container by showMainView.
        this.addictedView = LayoutInflater.from(activity).inflate(R.layout.minigame_pre_addicted_view, null);
        this.loadingView = LayoutInflater.from(activity).inflate(R.layout.minigame_common_loading, null);
        this.loadingContainer.addView(this.loadingView);
        // The view with this id must be a SeekBar, as the controller takes that type.
        this.progressController = new ProgressController(this.loadingView.findViewById(R.id.progress_horizontal));
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void show() {
        this.loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void hide() {
        this.loadingContainer.setVisibility(View.GONE);
        this.loadingContainer.removeView(this.addictedView);
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void setProgress(int targetProgress) {
        this.progressController.setTargetProgress(targetProgress);
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void showMainView() {
        this.loadingContainer.addView(this.addictedView);
        this.loadingContainer.removeView(this.loadingView);
    }

    @Override // com.vivo.game.os.ui.LoadingView
    public void onPreviewReady() {
    }

    private static class ProgressController {
        /**
         * Next value the loop will post; it only grows, and setTargetProgress ignores targets at
         * or below it.
         */
        private int currentProgress = 0;
        private ProgressFinishListener finishListener;
        private Handler handler;
        private SeekBar progressBar;
        private int targetProgress;

        interface ProgressFinishListener {
            void onProgressFinished();
        }

        ProgressController(SeekBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setMax(100);
            // The thumb image is scaled with sizes of 18 and 20 dp converted to pixels.
            this.progressBar.setThumb(HybridUtil.zoomImage(this.progressBar.getContext(), R.drawable.minigame_sb_thumb, HybridUtil.dip2px(this.progressBar.getContext(), 18.0f), HybridUtil.dip2px(this.progressBar.getContext(), 20.0f)));
            // Disabled and unfocusable so the user cannot drag the bar; only code sets its value.
            this.progressBar.setClickable(false);
            this.progressBar.setEnabled(false);
            this.progressBar.setSelected(false);
            this.progressBar.setFocusable(false);
            // A dedicated looper thread runs the sleeping loop so the waits never block the UI
            // thread.
            HandlerThread handlerThread = new HandlerThread("progress-bar", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper());
        }

        void setTargetProgress(int targetProgress) {
            // Lower or equal targets are dropped, e.g. with current 70 a call with 50 does
            // nothing.
            if (targetProgress > this.currentProgress) {
                this.targetProgress = targetProgress;
                animateProgress();
            }
        }

        void animateProgress() {
            // Runnables run one at a time on this looper, so a second post waits until the first
            // loop ends and then continues from the shared current value.
            this.handler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // Step towards the target, slowing down near the end
                    while (ProgressController.this.currentProgress < ProgressController.this.targetProgress) {
                        try {
                            // Up to 80 a step takes 8 ms, from 81 to 90 it takes 70 ms, and above
                            // 90 it takes 100 ms; e.g. 0 to 50 takes about 400 ms, while 90 to 99
                            // takes about 870 ms.
                            if (ProgressController.this.currentProgress > 90) {
                                Thread.sleep(100L);
                            } else if (ProgressController.this.currentProgress > 80) {
                                Thread.sleep(70L);
                            } else {
                                Thread.sleep(8L);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The value posted is the one before the increment, so going from 0 to
                        // target 50 posts 0 through 49 and leaves currentProgress at 50.
                        ProgressController.this.updateProgress(ProgressController.this.currentProgress);
                        ProgressController.this.currentProgress++;
                    }
                    // 100 is the last target and lower ones are ignored, so the thread can end.
                    if (ProgressController.this.currentProgress >= 100) {
                        ProgressController.this.handler.getLooper().quitSafely();
                    }
                }
            });
        }

        void updateProgress(final int current) {
            this.progressBar.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // Value 99 is never written to the bar; it only triggers the finish listener
                    // when one is set.
                    if (current == 99) {
                        if (ProgressController.this.finishListener != null) {
                            ProgressController.this.finishListener.onProgressFinished();
                            return;
                        }
                        return;
                    }
                    ProgressController.this.progressBar.setProgress(current);
                }
            });
        }
    }
}
