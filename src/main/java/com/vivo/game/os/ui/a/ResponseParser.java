package com.vivo.game.os.ui.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values from the engine's JSON answers. A missing key throws JSONException.
 */
public class ResponseParser {

    public static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    public static String getString(String key, JSONObject json) throws JSONException {
        return json.getString(key);
    }
}
