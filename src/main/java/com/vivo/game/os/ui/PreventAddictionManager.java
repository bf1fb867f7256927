package com.vivo.game.os.ui;

/**
 * Holds the process-wide prevent-addiction flag of the latest game launch.
 */
public class PreventAddictionManager {
    private static final PreventAddictionManager INSTANCE = new PreventAddictionManager();

    private volatile boolean onlyPreventAddiction;

    public static PreventAddictionManager getInstance() {
        return INSTANCE;
    }

    public void setOnlyPreventAddiction(boolean onlyPreventAddiction) {
        this.onlyPreventAddiction = onlyPreventAddiction;
    }

    public boolean isOnlyPreventAddiction() {
        return onlyPreventAddiction;
    }

    /**
     * A prevent-addiction launch gets the static loading overlay.
     */
    public boolean isPreAddicted() {
        return onlyPreventAddiction;
    }
}
