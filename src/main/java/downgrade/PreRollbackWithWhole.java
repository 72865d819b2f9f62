package downgrade;

import com.calbetra.agileplugin.AgilePlugin;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;
import com.sytarix.gamesdk.update.UpdateContracts;
import com.sytarix.gamesdk.update.UpdaterFactory;

import app.plugin.support.DeviceUtils2;
import protocol.ServiceLocator;

/**
 * Rolls the plugin back by two versions with a whole package: the package named by the update is
 * fetched (remote) or read (local) and installed through the whole updater's rollback.
 */
public final class PreRollbackWithWhole {

    public void rollback(AgilePlugin plugin, WLPluginUpdate update, WLPluginUpdateListener listener) {
        UpdateContracts.UpdateMode mode = DeviceUtils2.isStreamUrl(update.getPluginPath())
                ? UpdateContracts.UpdateMode.REMOTE : UpdateContracts.UpdateMode.LOCAL;
        UpdaterFactory.Holder.getInstance();
        UpdateContracts.WholeUpdater updater = UpdaterFactory.createWholeUpdater(mode);
        ServiceLocator.register(UpdateContracts.GameLifecycle.class, updater);
        updater.rollback(WLCGGameService.getInstance().getHostApplication(), plugin, update, listener);
    }
}
