/*
 * Installs or rolls back a plugin from a package already on the device. Both entry points go to
 * startUpdate, differing only in the rollback flag. startUpdate validates the request and then
 * picks a runnable. MockAliLogicRunnable copies and prepares the file itself.
 * AliLogicUpdateRunnable is used after a local HTTP client and config provider are installed in
 * static slots. That runnable then runs on a background thread, or inline when the caller is
 * already off the main thread.
 */
package localupdate;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import com.calbetra.agileplugin.AgilePlugin;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;
import com.sytarix.gamesdk.update.PluginUpdater;
import com.sytarix.gamesdk.update.WholeUpdateLifecycle;
import net.HttpClient;
import res.R;
import threading.ThreadUtils;

/**
 * Updates or rolls back a plugin from a package file already on the device.
 */

public final class LocalWholePluginUpdater extends WholeUpdateLifecycle {

    public LocalWholePluginUpdater() {
        tag = PluginLogTag.buildTag("localWholeUpdate");
    }

    @Override
    public void update(Application hostApplication, AgilePlugin agilePlugin, WLPluginUpdate update, WLPluginUpdateListener listener) {
        Log.v(tag, "plugin update by [LocalWholePluginUpdater]");
        startUpdate(hostApplication, agilePlugin, update, false, listener);
    }

    @Override
    public void rollback(Application hostApplication, AgilePlugin agilePlugin, WLPluginUpdate update, WLPluginUpdateListener listener) {
        Log.v(tag, "plugin rollback by [LocalWholePluginUpdater]");
        startUpdate(hostApplication, agilePlugin, update, true, listener);
    }

    public void startUpdate(Application hostApplication,
                            final AgilePlugin agilePlugin, final WLPluginUpdate update,
                            final boolean isRollback, final WLPluginUpdateListener listener) {

        // The fourth argument is true for an update and false for a rollback. When validation
        // fails this method returns without running anything.
        boolean valid = PluginUpdater.checkWholeUpdate(hostApplication, update, agilePlugin, !isRollback, listener);
        if (!valid) {
            return;
        }

        boolean mockAliLogicRunnable = false;

        try {
            Resources resources = hostApplication.getResources();

            // A missing resource is caught below, and the flag then stays false.
            mockAliLogicRunnable = resources.getBoolean(R.bool.mock_ali_logic_runnable);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Rollback always takes the direct-copy path, whatever the resource says.
        if (isRollback) {
            Log.i(tag, "is rollback will use mockAliLogic!");
            mockAliLogicRunnable = true;
        }

        // The direct-copy path is also forced on exactly API level S, and not on later releases.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
            Log.i(tag, "android 12 will use mockAliLogic!");
            mockAliLogicRunnable = true;
        }

        Log.v(tag, "will use mockAliLogicRunnable [" + mockAliLogicRunnable + "]");

        Runnable updateRunnable;

        if (mockAliLogicRunnable) {
            updateRunnable = new MockAliLogicRunnable(agilePlugin, update, listener);
        } else {
            // Both assignments replace process-wide static state. They must happen before the
            // runnable starts, because its requests and parsing go through them.
            HttpClient.setCallback(new LocalFileHttpClient());
            plugin.upgrade.PluginUpdater.protocol = new LocalUpdateConfigProvider(update);
            updateRunnable = new AliLogicUpdateRunnable(agilePlugin, update, listener);
        }

        // The copy and install do file I/O, so they are moved off the main thread; a worker caller
        // blocks until the work finishes.
        if (DeviceUtils2.isMainThread()) {
            Logger.verbose(tag, "in main thread,will run in AsyncTask!");
            ThreadUtils.runAsync(updateRunnable, 101);
        } else {
            Logger.verbose(tag, "not in main thread,will run in this thread!");
            updateRunnable.run();
        }
    }


}
