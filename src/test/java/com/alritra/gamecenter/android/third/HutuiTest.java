/*
 * Tests Hutui's command interface under Robolectric: setUp initializes it with channel-7 and an
 * activity, and each test sends JSON commands and checks the code and text the callback returns.
 * command clears the answers, runs the command, idles the main looper and joins every answer with
 * newlines, giving an empty string when no callback came. The second test shows the order the SDK
 * needs: load and start fail before create, and start fails on readiness after create but before a
 * load.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alritra.gamecenter.android.HutuiConstant;
import com.alritra.gamesdk.api.SDKCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HutuiTest {
    private final Hutui hutui = new Hutui();
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        hutui.init("channel-7");
        hutui.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private String command(String json) {
        answers.clear();
        hutui.commond(json, new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String result) {
                answers.add(code + " " + result);
            }
        });
        // Answers posted to the main looper arrive only here, before the join.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("\n", answers);
    }

    private String command(String action, String gamePackageName) {
        // The values are pasted in unescaped, so they must not contain quotes. Passing DANCE as
        // the action yields a command whose action is unknown.
        return command("{\"action\":\"" + action + "\",\"gamePackageName\":\"" + gamePackageName + "\"}");
    }

    @Test
    public void createLoadAndStartAnEmbeddedMiniGameAd() {
        // Create answers nothing, so the joined text is empty.
        assertEquals("", command("ACTION_CREATE_EMBEDDED_GAME", "com.demo.runner"));
        String loaded = command("ACTION_LOAD_MINIGAME", "com.demo.runner");
        assertTrue(loaded, loaded.startsWith(HutuiConstant.LOAD_SUCCESS + " "));
        // The load answer carries the channel from init and the package as recommendPkgName.
        assertTrue(loaded, loaded.contains("channelInfo=channel-7") && loaded.contains("recommendPkgName=com.demo.runner"));
        String started = command("ACTION_START_MINIGAME", "com.demo.runner");
        assertTrue(started, started.startsWith(HutuiConstant.START_SUCCESS + " "));
    }

    @Test
    public void badCommandsAndEarlyCallsAnswerTheirErrors() {
        // Code 1 with a text answers a command that is not JSON, lacks gamePackageName or names an
        // unknown action.
        assertEquals("1 hutui command parse fail!", command("not json"));
        assertEquals("1 hutui command gamePackageName is null !", command("{\"action\":\"ACTION_LOAD_MINIGAME\"}"));
        assertEquals("1 hutui command unknowAction !", command("DANCE", "com.demo.runner"));
        assertEquals(HutuiConstant.LOAD_FAIL + " {\"info\": \"onAdLoad catch exception !\"}", command("ACTION_LOAD_MINIGAME", "com.demo.runner"));
        assertEquals(HutuiConstant.START_FAIL + " {\"info\": \"recommendAd is null  !\"}", command("ACTION_START_MINIGAME", "com.demo.runner"));
        command("ACTION_CREATE_EMBEDDED_GAME", "com.demo.runner");
        assertEquals(HutuiConstant.START_FAIL + " {\"info\": \"startMiniGame mIsGameReady = false !\"}", command("ACTION_START_MINIGAME", "com.demo.runner"));
    }
}
