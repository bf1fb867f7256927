/*
 * Drives the host side of a game launch under Robolectric and prints, after every step, the
 * toasts, broadcasts and game screen that result. The run method acts on each step against the top
 * activity or a showing dialog, then calls settle. settle advances the main looper, tears down
 * finished activities and builds every newly started activity, repeating until a pass changes
 * nothing. The running list is the shared stack of live activity controllers, and its last entry
 * is what top, tap and the back step act on, so those steps need an open activity. installEngine
 * is static so tests can set the engine version before opening a game.
 */
package com.vivo.game.os.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.game.os.R;
import com.vivo.game.os.ui.GameActivity;
import com.vivo.game.os.ui.GameRuntime;
import com.vivo.game.os.ui.LaunchDispatcherActivity;
import com.vivo.hybrid.sdk.EngineRenderService;
import com.vivo.hybrid.sdk.Hybrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host app's part, with Robolectric as the device: installs the quick-app engine at the
 * version -Dengine gives (0: not installed), routes the engine's bind to its stand-in render
 * service, then runs the steps of -Dsteps, separated by '|':
 * a JSON text is handed to GameRuntime.launcher, "deeplink:<link>" opens LaunchDispatcherActivity,
 * "back" presses the back key and any other word taps the view with that id. After each step it
 * prints what the player sees.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchExample {
    /**
     * The Robolectric application. Every launch goes through it, and its shadow records the
     * activities started and the broadcasts sent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the activities this run opened, oldest first, so the last one is on top. An
     * entry leaves the list only after settle has destroyed its finishing activity.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Counts of toasts and broadcasts already printed, so printMessages prints only new ones. They
     * grow over the whole run and are never reset.
     */
    private int toastsSeen;
    private int broadcastsSeen;

    @Test
    public void run() {
        // Without -Dengine the engine is installed at version 1080, and -Dengine=0 leaves it out.
        // It is done before the first step so the first launch already finds it.
        installEngine(app, Integer.getInteger("engine", 1080));
        // split takes a regex, so the pipe is escaped. The default is one JSON launch of
        // com.demo.runner, and a JSON text containing '|' would be cut in two.
        for (String step : System.getProperty("steps", "{\"appId\":\"com.demo.runner\"}").split("\\|")) {
            System.out.println("> " + step);
            // Only the first character is checked, so any step starting with a brace goes to the
            // launcher unchanged.
            if (step.startsWith("{")) {
                // Nothing is added to running here; activities started during the step are only
                // picked up by settle.
                GameRuntime.launcher(app, step);
            } else if (step.startsWith("deeplink:")) {
                Intent link = new Intent(app, LaunchDispatcherActivity.class).setData(Uri.parse(step.substring(9)));
                // setup takes the activity through create, start, resume and visible, and pushing
                // the controller makes it the top.
                running.add(Robolectric.buildActivity(LaunchDispatcherActivity.class, link).setup());
            } else if (step.equals("back")) {
                // A down and up pair is sent because the default Activity handling tracks back on
                // the down event and calls onBackPressed on the up.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                // Any other step is a view id name, such as minigame_tv_close.
                tap(step);
            }
            // settle runs after every step, including a tap that found nothing, so the work a step
            // posted runs before the next step starts.
            settle();
        }
    }

    /**
     * Installs the engine package at the given versionCode (none for 0), and routes every bind to
     * the engine's stand-in render service.
     */
    public static void installEngine(Application app, int versionCode) {
        if (versionCode > 0) {
            PackageInfo engine = new PackageInfo();
            engine.packageName = Hybrid.ENGINE_PACKAGE;
            engine.versionCode = versionCode;
            shadowOf(app.getPackageManager()).installPackage(engine);
        }
        EngineRenderService service = Robolectric.setupService(EngineRenderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineRenderService.class), service.onBind(null));
    }

    /**
     * Precondition: running is not empty, since get(-1) throws IndexOutOfBoundsException.
     */
    private Activity top() {
        return running.get(running.size() - 1).get();
    }

    private void tap(String idName) {
        // getIdentifier returns 0 for an unknown name, and the null check below then reports it as
        // long as no view carries id 0.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes the tap before the activity under it. Only the most recently
        // shown dialog is searched.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : top().findViewById(id);
        if (view == null) {
            System.out.println("  no " + idName + " to tap");
        } else {
            // performClick runs the click listener directly, without touch events.
            view.performClick();
        }
    }

    /**
     * Runs the main looper for a second at a time while activities open, as the system would, and
     * prints toasts, broadcasts and screens.
     */
    private void settle() {
        // Each pass first moves the clock one second so runnables posted with delays up to that
        // point run. Looping stops once a pass neither closes nor opens an activity.
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            busy = false;
            // The loop iterates a copy because it removes from running, which would otherwise
            // throw ConcurrentModificationException.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                if (controller.get().isFinishing()) {
                    // Robolectric does not tear down an activity on finish by itself, so the
                    // finishing activity is driven through pause, stop and destroy to run its
                    // teardown code.
                    controller.pause().stop().destroy();
                    running.remove(controller);
                    // get() still returns the destroyed activity, so its name can be printed after
                    // removal.
                    System.out.println("  closed " + controller.get().getClass().getSimpleName());
                    busy = true;
                }
            }
            // This drains every activity started during the pass, in start order. Setting busy
            // makes the next pass catch the activities that these start in turn.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                open(next);
            }
            printMessages();
        }
        // Only a GameActivity on top gets its screen printed.
        if (!running.isEmpty() && top() instanceof GameActivity) {
            printScreen((GameActivity) top());
        }
    }

    private void open(Intent intent) {
        // A componentless intent, such as an implicit view of a link, cannot be built here, so
        // only its data is printed.
        if (intent.getComponent() == null) {
            System.out.println("  opened link " + intent.getData());
            return;
        }
        // The short name may be relative (.ui.GameActivity) or full. Cutting after the last dot
        // prints just GameActivity.
        String name = intent.getComponent().getShortClassName();
        System.out.println("  opened " + name.substring(name.lastIndexOf('.') + 1) + " " + intent.getExtras());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            running.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void printMessages() {
        // Only the count is compared, so if several toasts appear in one pass only the latest text
        // prints.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Each broadcast is printed from the first unseen index. For example, with broadcastsSeen
        // at 2 and four recorded, indexes 2 and 3 print and the counter ends at 4.
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent broadcast = broadcasts.get(broadcastsSeen);
            System.out.println("  broadcast " + broadcast.getAction() + " " + broadcast.getExtras());
        }
    }

    private static void printScreen(GameActivity game) {
        View loading = game.findViewById(R.id.game_loading_container);
        // The container is reported as hidden when it is not visible, as a progress bar when it
        // holds progress_horizontal, and as the static overlay otherwise.
        String overlay = loading.getVisibility() != View.VISIBLE ? "hidden"
                : loading.findViewById(R.id.progress_horizontal) != null ? "progress bar" : "static overlay";
        // Any value other than the two fixed orientations, including unspecified, prints as unset.
        int orientation = game.getRequestedOrientation();
        System.out.println("  game screen: loading " + overlay
                + ", close " + shown(game.findViewById(R.id.minigame_close))
                + ", menu " + shown(game.findViewById(R.id.minigame_tv_menu))
                + ", orientation " + (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait"
                : orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "unset"));
        // The back view exists only while the error view is inflated, so its presence decides
        // whether the error line prints.
        if (game.findViewById(R.id.minigame_tv_back) != null) {
            System.out.println("  error view: back, refresh " + shown(game.findViewById(R.id.minigame_tv_refresh)));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Only a dialog with this title view prints a title; other dialogs print their class
            // name alone.
            TextView title = dialog.findViewById(R.id.quit_shortcut_title);
            System.out.println("  dialog " + dialog.getClass().getSimpleName() + (title != null ? ": " + title.getText() : ""));
        }
    }

    /**
     * Only the view's own visibility is read, not its parents'. The view must exist, since null
     * throws.
     */
    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
