package downgrade;

import com.calbetra.agileplugin.AgilePlugin;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.update.UpdateContracts;
import com.sytarix.gamesdk.update.UpdaterFactory;

import app.plugin.support.DeviceUtils2;
import download.PatchUpdateListener;
import protocol.ServiceLocator;

/**
 * Rolls the plugin back by two versions with a patch: the patch named by the update is fetched
 * (remote) or read (local) and applied through the patch updater's rollback.
 */
public final class PreRollbackWithPatch {

    public void rollback(AgilePlugin plugin, WLPatchPluginUpdate update, PatchUpdateListener listener) {
        UpdateContracts.UpdateMode mode = DeviceUtils2.isStreamUrl(update.getPatchPath())
                ? UpdateContracts.UpdateMode.REMOTE : UpdateContracts.UpdateMode.LOCAL;
        UpdaterFactory.Holder.getInstance();
        UpdateContracts.PatchUpdater updater = UpdaterFactory.createPatchUpdater(mode);
        ServiceLocator.register(UpdateContracts.GameLifecycle.class, updater);
        updater.rollback(WLCGGameService.getInstance().getHostApplication(), plugin, update, listener);
    }
}
