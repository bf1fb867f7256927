/*
 * Drives GameActivity through the messages EngineRenderService answers on the main looper: init,
 * install with its preview info, created, kill, destroy and pause snapshots. Each test checks
 * which views, orientation, toasts, dialogs and broadcasts an outcome leaves. openGame launches
 * through GameRuntime, builds the started intent into an activity, and idles again so those
 * replies arrive before the asserts. Within one test, a game still held by the engine changes the
 * next openGame. A new client for the same game gets -1001 after install, and a different game
 * gets -1002.
 */
package com.vivo.game.os.ui;

import static com.vivo.game.os.ui.Host.app;
import static com.vivo.game.os.ui.Host.close;
import static com.vivo.game.os.ui.Host.idle;
import static com.vivo.game.os.ui.Host.nextStarted;
import static com.vivo.game.os.ui.Host.openGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.game.os.R;
import com.vivo.hybrid.sdk.EngineRenderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Reads the visibility of a view the layout must contain; an id missing from it throws.
     */
    private static boolean shown(GameActivity game, int id) {
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Playing means the loading container is GONE, not merely invisible, and the close button
     * shows.
     */
    private static void assertPlaying(GameActivity game) {
        assertEquals(View.GONE, game.findViewById(R.id.game_loading_container).getVisibility());
        assertTrue(shown(game, R.id.minigame_close));
    }

    @Test
    public void loadingOverlayIsProgressOrStaticUntilTheGameIsCreated() {
        // An engine that is not reached yet leaves the screen loading.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), EngineRenderService.class));
        // Even with isOpenMenu true, the close and menu buttons stay hidden while loading, and the
        // overlay carries a horizontal progress bar.
        GameActivity game = openGame("{\"appId\":\"com.demo.runner\",\"isOpenMenu\":true}").get();
        assertTrue(shown(game, R.id.game_loading_container));
        assertNotNull(game.findViewById(R.id.progress_horizontal));
        assertFalse(shown(game, R.id.minigame_close) || shown(game, R.id.minigame_tv_menu));

        // The unbindable declaration still holds, so this second screen also stays loading. With
        // the seventh argument true, its overlay is a single child with no progress bar.
        GameActivity.launcher(app(), "com.demo.runner", "home", "ch", false, false, true);
        idle();
        game = Robolectric.buildActivity(GameActivity.class, nextStarted()).setup().get();
        ViewGroup loading = game.findViewById(R.id.game_loading_container);
        assertTrue(shown(game, R.id.game_loading_container));
        assertNull(loading.findViewById(R.id.progress_horizontal));
        assertEquals(1, loading.getChildCount());
    }

    @Test
    public void createdGameHidesLoadingAndBindsCloseAndMenu() {
        // Racer gets its preview info and then GAME_CREATED. These hide loading, show close and,
        // because isOpenMenu is set, show the menu.
        GameActivity game = openGame("{\"appId\":\"com.demo.racer\",\"isOpenMenu\":true}").get();
        assertPlaying(game);
        assertTrue(shown(game, R.id.minigame_tv_menu));
        // The orientation is taken from the orientation field of the preview info, which is
        // landscape for racer.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
    }

    @Test
    public void soldOutGameToastsAndFinishes() {
        // Install fails with ERROR_SOLD_OUT before any preview info, and the screen toasts and
        // finishes itself.
        GameActivity game = openGame("{\"appId\":\"com.demo.retired\"}").get();
        assertEquals("This mini game is no longer available.", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }

    @Test
    public void installErrorViewGoesBackOrRestartsAKnownGame() {
        // Failed before any preview info: there is no game to restart.
        GameActivity game = openGame("{\"appId\":\"com.demo.unknown\"}").get();
        // The refresh button stays hidden, so back is the only way out.
        assertFalse(shown(game, R.id.minigame_tv_refresh));
        game.findViewById(R.id.minigame_tv_back).performClick();
        assertTrue(game.isFinishing());

        // Broken gets its preview info and then ERROR_INSTALL, so refresh is shown. Clicking it
        // restarts through GameProcessRestartActivity with the known appId and channel, and
        // finishes this screen.
        game = openGame("{\"appId\":\"com.demo.broken\",\"channelInfo\":\"ch\"}").get();
        game.findViewById(R.id.minigame_tv_refresh).performClick();
        Intent restart = nextStarted();
        assertEquals(GameProcessRestartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("com.demo.broken", restart.getStringExtra("extra_game_appId"));
        assertEquals("ch", restart.getStringExtra("extra_channel_type"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void keptAliveGameResumesWithItsInfoAndAnotherGameReplacesIt() {
        // Closing a kept-alive game does not end it in the engine, which still holds racer as
        // running for the old client.
        close(openGame("{\"appId\":\"com.demo.racer\",\"isKeepAlive\":true}"));
        // -1001 after preview info and installed: the engine still runs it, and the screen resumes it.
        GameActivity resumed = openGame("{\"appId\":\"com.demo.racer\",\"isKeepAlive\":true,\"isOpenMenu\":true}").get();
        assertPlaying(resumed);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, resumed.getRequestedOrientation());
        // The close tap leads to an exit dialog, and idle lets the posted engine answers run
        // first. Racer has no shortcut and no decline, so the dialog offers one, titled with the
        // game's name.
        resumed.findViewById(R.id.minigame_tv_close).performClick();
        idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.quit_shortcut_title);
        assertEquals("Add Racer to your home screen?", title.getText().toString());
        // -1002 for another game: the racer is killed and the runner starts.
        GameActivity other = openGame("{\"appId\":\"com.demo.runner\"}").get();
        assertPlaying(other);
        // Portrait comes from runner's own preview info, so the orientation follows the new game
        // rather than the killed one.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, other.getRequestedOrientation());
    }

    @Test
    public void backPressedTwiceLeavesAndDestroysTheGame() {
        ActivityController<GameActivity> controller = openGame("{\"appId\":\"com.demo.runner\"}");
        // The first back press only toasts and leaves the screen open; the second press finishes
        // it.
        controller.get().onBackPressed();
        assertEquals("Press back again to leave the game.", ShadowToast.getTextOfLatestToast());
        assertTrue(!controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        close(controller);
        // Destroyed in the engine, so a new launch installs it again and asks for its orientation.
        GameActivity again = openGame("{\"appId\":\"com.demo.runner\"}").get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation());
    }

    @Test
    public void leavingBroadcastsPlayTimeAndAddsToTodaysTotal() throws InterruptedException {
        ActivityController<GameActivity> controller = openGame("{\"appId\":\"com.demo.runner\"}");
        // The first session is created and resumed by openGame, then left, which broadcasts its
        // play time.
        controller.pause().stop();
        controller.restart().resume();
        // A real sleep, not Host.wait, gives the second session at least 50 ms, so play time is
        // read from a clock that Robolectric's looper does not drive.
        Thread.sleep(50);
        controller.pause().stop();

        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // One broadcast per stop gives two here; the action of the first one is not checked.
        assertEquals(2, broadcasts.size());
        long first = broadcasts.get(0).getLongExtra("gameUsedTime", -1);
        Intent last = broadcasts.get(1);
        assertEquals("com.vivo.game.os.exit", last.getAction());
        assertTrue(last.getLongExtra("gameUsedTime", 0) >= 50);
        // todayUsedTime adds each session to the day's total. For example, a first session of 3 ms
        // and a second of 52 give 55. UsedTimeUtils keeps the same total under the appId.
        assertEquals(first + last.getLongExtra("gameUsedTime", 0), last.getLongExtra("todayUsedTime", 0));
        assertEquals(last.getLongExtra("todayUsedTime", 0), UsedTimeUtils.getUsedTime(app(), "com.demo.runner"));
    }
}
