/*
 * Tests the ways out of a running game: the close button, the back key and the menu, using the
 * Host helpers to open games and idle the looper. RUNNER_WITH_MENU launches com.demo.runner with
 * its menu on. closeToShortcutOffer taps close and expects the quit-shortcut dialog, optionally
 * ticking its checkbox. The tests rely on state that outlives an activity: once the shortcut is
 * added, or the offer is cancelled with the tick, close no longer offers it and acts as a back
 * press whose first press only shows a toast.
 */
package com.vivo.game.os.ui;

import static com.vivo.game.os.ui.Host.app;
import static com.vivo.game.os.ui.Host.close;
import static com.vivo.game.os.ui.Host.idle;
import static com.vivo.game.os.ui.Host.openGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.vivo.game.os.R;
import com.vivo.game.os.example.GameLaunchExample;
import com.vivo.game.os.ui.a.GameMenuDialog;
import com.vivo.game.os.ui.a.QuitShortcutDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameExitTest {
    private static final String RUNNER_WITH_MENU = "{\"appId\":\"com.demo.runner\",\"isOpenMenu\":true}";

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * The tap is followed by an idle so the engine's answer and any dialog appear. The latest
     * dialog is returned, which may be an older one or null.
     */
    private static Dialog tap(GameActivity game, int id) {
        game.findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog closeToShortcutOffer(GameActivity game, boolean tick) {
        Dialog offer = tap(game, R.id.minigame_tv_close);
        assertTrue(offer instanceof QuitShortcutDialog && offer.isShowing());
        if (tick) {
            offer.findViewById(R.id.quit_shortcut_checkbox).performClick();
        }
        return offer;
    }

    @Test
    public void closeOffersTheShortcutAndConfirmAddsItThenExits() {
        ActivityController<GameActivity> controller = openGame(RUNNER_WITH_MENU);
        GameActivity game = controller.get();
        Dialog offer = closeToShortcutOffer(game, false);
        assertEquals("Add Runner to your home screen?", ((TextView) offer.findViewById(R.id.quit_shortcut_title)).getText().toString());
        // Confirm adds the shortcut, dismisses the offer and finishes the game.
        offer.findViewById(R.id.quit_shortcut_confirm).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertFalse(offer.isShowing());
        close(controller);

        // With the shortcut added, close exits through the back press at once.
        game = openGame(RUNNER_WITH_MENU).get();
        // With no offer left, close acts as a first back press and only shows the toast.
        tap(game, R.id.minigame_tv_close);
        assertEquals("Press back again to leave the game.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelLeavesAndOnlyTheTickStopsTheOffer() {
        ActivityController<GameActivity> controller = openGame(RUNNER_WITH_MENU);
        // An unticked cancel exits but leaves the offer on for the next game.
        closeToShortcutOffer(controller.get(), false).findViewById(R.id.quit_shortcut_cancel).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
        close(controller);

        controller = openGame(RUNNER_WITH_MENU);
        // A ticked cancel exits and turns the offer off.
        closeToShortcutOffer(controller.get(), true).findViewById(R.id.quit_shortcut_cancel).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
        close(controller);

        GameActivity game = openGame(RUNNER_WITH_MENU).get();
        // The latest dialog is the earlier offer, now dismissed, since no new one was shown.
        assertFalse(tap(game, R.id.minigame_tv_close).isShowing());
        assertEquals("Press back again to leave the game.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAsksTheEngineLikeClose() {
        GameActivity game = openGame(RUNNER_WITH_MENU).get();
        // Only the down event is sent, so the offer must come from GameActivity acting on the
        // key-down of back, and the game stays open.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuitShortcutDialog);
        assertFalse(game.isFinishing());
    }

    @Test
    public void withoutCheckSupportCloseIsABackPressAndMenuStaysHidden() {
        // Version 1075 meets the offscreen minimum of 1070 but is below the launcher-type minimum
        // of 1080, so the game runs without the exit dialog support.
        GameLaunchExample.installEngine(app(), 1075);
        GameActivity game = openGame(RUNNER_WITH_MENU).get();
        assertFalse(game.findViewById(R.id.minigame_tv_menu).isShown());
        // No dialog was shown in this test, so getLatestDialog is null.
        assertNull(tap(game, R.id.minigame_tv_close));
        assertEquals("Press back again to leave the game.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAddsTheShortcutOnceAndExits() {
        GameActivity game = openGame(RUNNER_WITH_MENU).get();
        Dialog menu = tap(game, R.id.minigame_tv_menu);
        assertTrue(menu instanceof GameMenuDialog);
        menu.findViewById(R.id.menu_add_shortcut_game).performClick();
        idle();
        assertFalse(menu.isShowing());
        assertEquals("Runner was added to the home screen", ShadowToast.getTextOfLatestToast());
        // One toast so far; the second add below must not show another.
        assertEquals(1, ShadowToast.shownToastCount());

        tap(game, R.id.minigame_tv_menu).findViewById(R.id.menu_add_shortcut_game).performClick();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // menu_exit finishes the game directly, with no offer.
        tap(game, R.id.minigame_tv_menu).findViewById(R.id.menu_exit).performClick();
        idle();
        assertTrue(game.isFinishing());
    }
}
