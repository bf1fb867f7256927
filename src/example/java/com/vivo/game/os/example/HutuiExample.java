package com.vivo.game.os.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alritra.gamecenter.android.third.Hutui;
import com.alritra.gamesdk.api.SDKCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the part of Hutui's caller, with Robolectric as the device: init with -Dchannel, onCreate
 * with an activity, then each command of -Dcommands (separated by '|'), printing every callback.
 */
@RunWith(RobolectricTestRunner.class)
public class HutuiExample {

    @Test
    public void run() {
        Hutui hutui = new Hutui();
        hutui.init(System.getProperty("channel", ""));
        hutui.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
        for (String command : System.getProperty("commands", "").split("\\|")) {
            System.out.println("> " + command);
            hutui.commond(command, new SDKCallBack.Extend() {
                @Override
                public void callback(int code, String result) {
                    System.out.println("  " + code + " " + result);
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
