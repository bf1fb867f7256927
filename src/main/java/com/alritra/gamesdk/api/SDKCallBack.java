package com.alritra.gamesdk.api;

/**
 * Callbacks that the SDK's caller implements.
 */
public interface SDKCallBack {

    /**
     * Receives a result code and its text, e.g. the HutuiConstant codes and a JSON text.
     */
    interface Extend {
        void callback(int code, String result);
    }
}
