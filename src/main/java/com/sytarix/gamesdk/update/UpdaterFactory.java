/*
 * Builds a new updater on each call, local or remote, for whole-package or patch updates, from the
 * mode PluginUpdater derives from the update's path. Before constructing the updater, each branch
 * calls the Singleton holder of the package that updater comes from.
 */
package com.sytarix.gamesdk.update;

import localupdate.LocalPatchPluginUpdater;
import localupdate.LocalWholePluginUpdater;
import localupdate.Singleton;
import plugin.update.RemotePatchPluginUpdater;
import plugin.update.RemoteWholePluginUpdater;

public final class UpdaterFactory {
    public UpdaterFactory() {
    }

    public static final class Holder {
        public static final UpdaterFactory instance = new UpdaterFactory();

        public static UpdaterFactory getInstance() {
            return instance;
        }
    }

    public static UpdateContracts.WholeUpdater createWholeUpdater(UpdateContracts.UpdateMode mode) {
        // A mode other than LOCAL falls to the remote branch; a null mode makes the switch throw
        // NullPointerException before any branch runs.
        switch (mode) {
            case LOCAL:
                Singleton.Holder.getInstance();
                return new LocalWholePluginUpdater();
            case REMOTE:
            default:
                plugin.update.Singleton.Holder.getInstance();
                return new RemoteWholePluginUpdater();
        }
    }
    public static UpdateContracts.PatchUpdater createPatchUpdater(UpdateContracts.UpdateMode mode) {
        switch (mode) {
            case LOCAL:
                Singleton.Holder.getInstance();
                return new LocalPatchPluginUpdater();
            case REMOTE:
            default:
                plugin.update.Singleton.Holder.getInstance();
                return new RemotePatchPluginUpdater();
        }
    }
}
