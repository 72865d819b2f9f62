/*
 * Declares the contracts the update flow is built on. Both updater kinds extend GameLifecycle,
 * which lets PluginUpdater register whichever one it created as the GameLifecycle service. Whole
 * updaters report to a WLPluginUpdateListener and patch updaters to a PatchUpdateListener. The
 * handler interfaces take the same plugin, update and listener, but no Application.
 */
package com.sytarix.gamesdk.update;

import android.app.Application;

import com.calbetra.agileplugin.AgilePlugin;
import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;

import download.PatchUpdateListener;

/**
 * 契约
 */
public final class UpdateContracts {

    public interface WholeUpdater extends GameLifecycle {
        void update(Application application, AgilePlugin plugin, WLPluginUpdate update, WLPluginUpdateListener listener);

        void rollback(Application application, AgilePlugin plugin, WLPluginUpdate update, WLPluginUpdateListener listener);
    }

    public interface WholeUpdateHandler {
        void handle(AgilePlugin plugin, WLPluginUpdate update, WLPluginUpdateListener listener);
    }

    public interface PatchUpdater extends GameLifecycle {
        void update(Application application, AgilePlugin plugin, WLPatchPluginUpdate update, PatchUpdateListener listener);

        void rollback(Application application, AgilePlugin plugin, WLPatchPluginUpdate update, PatchUpdateListener listener);
    }

    public interface PatchUpdateHandler {
        void handle(AgilePlugin plugin, WLPatchPluginUpdate update, PatchUpdateListener listener);
    }

    /**
     * 游戏生命周期中的一些方法
     */
    public interface GameLifecycle {
        void onGameStart();

        void onGameResume();

        void onGamePause();

        void onGameExit(boolean forceExit);
    }


    /**
     * PluginUpdater picks REMOTE when DeviceUtils2.isStreamUrl accepts the update's path and LOCAL
     * otherwise; UpdaterFactory treats anything but LOCAL as REMOTE.
     */
    public enum UpdateMode {
        LOCAL("local"),
        REMOTE("remote");

        private String name;

        UpdateMode(String name) {
            this.name = name;
        }

        public final String getName() {
            return name == null ? "" : name;
        }
    }
}
