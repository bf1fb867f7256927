package com.vivo.game.os.ui;

import static com.vivo.game.os.ui.Host.app;
import static com.vivo.game.os.ui.Host.idle;
import static com.vivo.game.os.ui.Host.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vivo.game.os.example.GameLaunchExample;
import com.vivo.game.os.utils.HybridUtil;
import com.vivo.hybrid.sdk.Hybrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Launches from the application context, runs the posted engine answers, then pops the next
     * recorded start. The result is null when nothing was started, so a caller that dereferences
     * it fails with a NullPointerException rather than an assertion.
     */
    private static Intent launch(String json) {
        GameRuntime.launcher(app(), json);
        idle();
        return nextStarted();
    }

    @Test
    public void hostLaunchOpensGameActivityWithItsExtrasAndTheEnginesBinding() {
        // A full JSON request, where every field must reappear under its extra_* key. The binding
        // class is not in the request; it comes from the startOffscreenGame answer.
        Intent intent = launch("{\"appId\":\"com.demo.runner\",\"sourceType\":\"home\",\"channelInfo\":\"ch\",\"isKeepAlive\":true,"
                + "\"isOpenMenu\":true,\"extensibleInfo\":\"ext\",\"isOnlyPreventAddiction\":true}");
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.demo.runner", intent.getStringExtra("extra_game_appId"));
        assertEquals("home", intent.getStringExtra("extra_source_type"));
        assertEquals("ch", intent.getStringExtra("extra_channel_type"));
        assertEquals("ext", intent.getStringExtra("extra_extensible_info"));
        assertTrue(intent.getBooleanExtra("extra_keep_alive", false));
        assertTrue(intent.getBooleanExtra("extra_isopen_menu", false));
        assertTrue(intent.getBooleanExtra("extra_isonly_prevent_addiction", false));
        assertEquals("com.vivo.hybrid.sdk.EngineRenderService", intent.getStringExtra("extra_callback_bindserviceclass"));
        // The start is made from the application context, not from an Activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void emptyAppIdAndMissingEngineEndInTheirToastsWithoutOpening() {
        // An empty appId is refused with a toast.
        GameActivity.launcher(app(), "", "home", "ch", false, false);
        idle();
        assertEquals("The mini game has no id.", ShadowToast.getTextOfLatestToast());

        // With the engine package removed, Hybrid.getPlatformVersion returns 0, and the launcher
        // reports this as an engine that cannot run mini games.
        shadowOf(app().getPackageManager()).removePackage(Hybrid.ENGINE_PACKAGE);
        GameActivity.launcher(app(), "com.demo.runner", "home", "ch", false, false);
        idle();
        assertEquals("The quick-app engine on this device cannot run mini games.", ShadowToast.getTextOfLatestToast());
        // Checked once after both refused launches: nextStarted would return the first recorded
        // start, so null means neither launch started anything.
        assertNull(nextStarted());
    }

    @Test
    public void launcherTypeRoutesToGameActivityOrHapLink() {
        // Only appId, sourceType and channelInfo are given, and quiz resolves to a VIEW intent on
        // a hap link instead of GameActivity.
        Intent hap = launch("{\"appId\":\"com.demo.quiz\",\"sourceType\":\"home\",\"channelInfo\":\"ch\"}");
        assertEquals(Intent.ACTION_VIEW, hap.getAction());
        // The __SRC__ value is a JSON object. It holds sourceType as type, the host package
        // com.vivo.game.os as packageName, and channelInfo under extra. toString shows it
        // unencoded.
        assertEquals("hap://app/com.demo.quiz/?__SRC__={\"type\":\"home\",\"packageName\":\"com.vivo.game.os\",\"extra\":{\"channelInfo\":\"ch\"}}",
                hap.getData().toString());
        // Below 0 the engine is asked again: puzzle checks to 1, chess to 2.
        assertEquals(GameActivity.class.getName(), launch("{\"appId\":\"com.demo.puzzle\"}").getComponent().getClassName());
        assertEquals("hap", launch("{\"appId\":\"com.demo.chess\"}").getData().getScheme());
    }

    @Test
    public void engineThatCannotCheckOpensGameActivityDirectly() {
        // At version 1075 offscreen launch is supported but the launcher-type check is not, as the
        // next two asserts pin down.
        GameLaunchExample.installEngine(app(), 1075);
        assertTrue(HybridUtil.isSupportOffscreen(app()));
        assertFalse(HybridUtil.isSupportCheckLauncherType(app()));
        // At 1080, chess opens as a hap link in the test above; without the check it goes straight
        // to GameActivity.
        assertEquals(GameActivity.class.getName(), launch("{\"appId\":\"com.demo.chess\"}").getComponent().getClassName());
    }
}
