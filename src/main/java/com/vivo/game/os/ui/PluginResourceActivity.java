/*
 * Activity base whose getResources returns GameRuntime's plugin resources when set, and the
 * platform resources otherwise.
 */
package com.vivo.game.os.ui;

import android.app.Activity;
import android.content.res.Resources;

public class PluginResourceActivity extends Activity {

    @Override
    public Resources getResources() {
        if (GameRuntime.getPluginResources() != null) {
            return GameRuntime.getPluginResources(); //插件资源
        }
        return super.getResources();
    }
}
