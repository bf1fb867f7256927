/*
 * Covers the ways a game is opened again: LaunchDispatcherActivity turns a launch deep link into
 * either a GameActivity start or a GameProcessRestartActivity restart. GameProcessRestartActivity
 * then relaunches after a delay, and GameRuntime can hand plugin Resources to activities. Timed
 * steps run on Robolectric's main-looper clock through Host.wait, so delays are checked as windows
 * of looper time rather than real time. Host.start clears the session's current game before each
 * test, so only a game opened within the same test counts as running.
 */
package com.vivo.game.os.ui;

import static com.vivo.game.os.ui.Host.app;
import static com.vivo.game.os.ui.Host.idle;
import static com.vivo.game.os.ui.Host.nextStarted;
import static com.vivo.game.os.ui.Host.openGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRelaunchTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Builds the dispatcher as the system would, with the link as its data or with no data when
     * link is null, and takes it through create, start and resume.
     */
    private static Activity deepLink(String link) {
        Intent intent = new Intent(app(), LaunchDispatcherActivity.class);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        return Robolectric.buildActivity(LaunchDispatcherActivity.class, intent).setup().get();
    }

    @Test
    public void deepLinkLaunchesAsAGameCardWithTheMenuOn() {
        // A relative link with no scheme. The query's appId, channelInfo and keepLive are expected
        // in the game extras. The source type is fixed as deeplink-gamecard, and the menu is on
        // although the link never asks for it.
        Activity dispatcher = deepLink("launch?appId=com.demo.runner&channelInfo=card&keepLive=true");
        Intent game = nextStarted();
        assertEquals("com.demo.runner", game.getStringExtra("extra_game_appId"));
        assertEquals("deeplink-gamecard", game.getStringExtra("extra_source_type"));
        assertEquals("card", game.getStringExtra("extra_channel_type"));
        assertTrue(game.getBooleanExtra("extra_keep_alive", false));
        assertTrue(game.getBooleanExtra("extra_isopen_menu", false));
        // The dispatcher does not finish at once; it is expected to finish within 500 ms of looper
        // time.
        assertFalse(dispatcher.isFinishing());
        Host.wait(500);
        assertTrue(dispatcher.isFinishing());
    }

    @Test
    public void deepLinkForAnotherGameRestartsAndFinishesTheRunningOne() {
        // The runner GameActivity is created and running, and the deep link then names a different
        // game.
        GameActivity running = openGame("{\"appId\":\"com.demo.runner\"}").get();
        deepLink("launch?appId=com.demo.racer&channelInfo=card");
        Intent restart = nextStarted();
        assertEquals(GameProcessRestartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("com.demo.racer", restart.getStringExtra("extra_game_appId"));
        // The restart carries extra_start_up 2 on this path, and the running game is finished.
        assertEquals(2, restart.getIntExtra("extra_start_up", 0));
        assertTrue(running.isFinishing());
    }

    @Test
    public void deepLinkForTheRunningGameOrWithoutDataRestartsNothing() {
        GameActivity running = openGame("{\"appId\":\"com.demo.runner\"}").get();
        // Same appId as the running game: GameActivity is started directly, and the running one is
        // left alone.
        deepLink("launch?appId=com.demo.runner");
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(running.isFinishing());

        // Without data, the dispatcher finishes during setup and starts nothing.
        assertTrue(deepLink(null).isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void processRestartRelaunchesAfterHalfASecondWithTheStoredPreventAddictionFlag() {
        // The seven-argument launcher with its last flag true. The started intent is then built
        // into a real GameActivity, so startRestart has an activity to start from.
        GameActivity.launcher(app(), "com.demo.runner", "home", "ch", false, true, true);
        idle();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, nextStarted()).setup().get();

        // The restart asks for a different game. The relaunch is still expected to carry the
        // prevent-addiction flag as true, from the earlier launch.
        GameProcessRestartActivity.startRestart(game, "com.demo.racer", "home", "ch", true, false, null);
        Activity restart = Robolectric.buildActivity(GameProcessRestartActivity.class, nextStarted()).setup().get();
        // The relaunch is posted with a delay: nothing has started after 400 ms of looper time,
        // and it has started after 600, so the delay lies between the two.
        Host.wait(400);
        assertNull(nextStarted());
        Host.wait(200);
        Intent relaunch = nextStarted();
        assertEquals("com.demo.racer", relaunch.getStringExtra("extra_game_appId"));
        assertTrue(relaunch.getBooleanExtra("extra_isonly_prevent_addiction", false));
        // The restart screen finishes itself once it has relaunched.
        assertTrue(restart.isFinishing());
    }

    @Test
    public void restartScreenDestroyedEarlyRelaunchesNothing() {
        // A dispatcher without data serves only as the Activity that startRestart starts from. It
        // records no start of its own, so the next line pops the restart intent.
        GameProcessRestartActivity.startRestart(deepLink(null), "com.demo.racer", "home", "ch", true, false, null);
        // The restart screen goes from create to destroy before its delay runs out. No relaunch is
        // recorded even after 1000 ms, so the pending relaunch does not outlive the screen.
        Robolectric.buildActivity(GameProcessRestartActivity.class, nextStarted()).setup().pause().stop().destroy();
        Host.wait(1000);
        assertNull(nextStarted());
    }

    @Test
    public void activitiesReadTheResourcesTheHostSet() {
        // A second Resources object over the app's own assets and configuration. It differs from
        // the app's only by identity, which is what assertSame checks.
        Resources plugin = new Resources(app().getAssets(), app().getResources().getDisplayMetrics(), app().getResources().getConfiguration());
        // The finally block clears the setting even when the assert fails, so other tests do not
        // get this object.
        GameRuntime.setWithPluginResources(plugin);
        try {
            GameActivity game = openGame("{\"appId\":\"com.demo.runner\"}").get();
            assertSame(plugin, game.getResources());
        } finally {
            GameRuntime.setWithPluginResources(null);
        }
        // The dispatcher is created after the reset, and it no longer returns the plugin object.
        assertFalse(deepLink(null).getResources() == plugin);
    }
}
