package com.vivo.game.os.manger;

/**
 * The messages exchanged with the engine's render service, and the callbacks its events reach.
 */
public interface OffscreenContract {
    // Requests to the render service. Every request carries the client's Messenger as replyTo.
    int MSG_INIT = 1;
    int MSG_SET_LAUNCH_MODE = 2;
    int MSG_EXTENSIBLE_INFO = 3;
    int MSG_INSTALL = 4;
    int MSG_KILL = 5;
    int MSG_DESTROY = 6;
    int MSG_FOCUS = 7;
    int MSG_LIFECYCLE = 8;

    // arg1 of MSG_LIFECYCLE
    int LIFECYCLE_START = 1;
    int LIFECYCLE_RESUME = 2;
    int LIFECYCLE_PAUSE = 3;
    int LIFECYCLE_STOP = 4;

    // Events from the render service; MSG_INSTALL_FAILED carries the error codes in arg1 and arg2.
    int MSG_GAME_INITED = 101;
    int MSG_PREVIEW_INFO = 102;
    int MSG_GAME_INSTALLED = 103;
    int MSG_INSTALL_FAILED = 104;
    int MSG_SNAPSHOT = 105;
    int MSG_GAME_CREATED = 106;
    int MSG_GAME_DESTROY = 107;

    // Keys of the messages' data
    String KEY_APP_ID = "appId";
    String KEY_SOURCE_TYPE = "sourceType";
    String KEY_CHANNEL_TYPE = "channelType";
    String KEY_KEEP_ALIVE = "keepAlive";
    String KEY_OPEN_MENU = "openMenu";
    String KEY_SURFACE = "surface";
    String KEY_EXTENSIBLE_KEY = "extensibleKey";
    String KEY_EXTENSIBLE_VALUE = "extensibleValue";
    String KEY_GAME_PACKAGE = "gamePackage";
    String KEY_GAME_TITLE = "gameTitle";
    String KEY_GAME_URL = "gameUrl";
    String KEY_ORIENTATION = "orientation";

    /**
     * Launch and install events of the game.
     */
    interface LocalCallback {
        void onGameInited();

        void onPreviewInfo(String gamePackage, String gameTitle, String gameUrl, String orientation);

        void onGameInstalled(String gamePackage, String gameTitle, String gameUrl, String orientation);

        void onGameInstalledFailed(int errorCode, int error2);
    }

    /**
     * Events of the running game, and failures to reach the engine.
     */
    interface RemoteCallback {
        void onSnapshotCb();

        void onGameCreated();

        void onGameDestroy();

        void onGameRuntimeException(Exception e);
    }
}
