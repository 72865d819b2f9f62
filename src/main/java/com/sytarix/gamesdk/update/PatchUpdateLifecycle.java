/*
 * Base class for patch updaters that answers the four game lifecycle callbacks only by logging
 * them under its tag. The methods are final, so subclasses supply update and rollback but cannot
 * change the lifecycle handling.
 */
package com.sytarix.gamesdk.update;

import android.util.Log;

import app.plugin.support.PluginLogTag;

/**
 * 如果你想获取游戏生命周期，如onGameStart，onGameResume...，可以让类实现自PatchUpdater
 */
public abstract class PatchUpdateLifecycle implements UpdateContracts.PatchUpdater {
    public String tag = PluginLogTag.buildTag("AbstractPatchUpdate");

    @Override
    public final void onGameStart() {
        Log.i(tag, "onGameStart");
    }

    @Override
    public final void onGameResume() {
        Log.i(tag, "onGameResume");
    }

    @Override
    public final void onGamePause() {
        Log.i(tag, "onGamePause");
    }

    @Override
    public final void onGameExit(boolean forceExit) {
        Log.i(tag, "onGameExit:" + forceExit);
    }

}
