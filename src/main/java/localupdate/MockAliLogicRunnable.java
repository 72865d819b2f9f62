/*
 * Installs a plugin package by copying it from update's plugin path to the versioned plugin file,
 * checking its MD5, upgrading a clone of the plugin to the new version, preparing it and storing
 * that version. Only prepare returning 2 with the version stored reaches reportSuccess. Every
 * other outcome calls reportFailure with a code: 103 for an MD5 mismatch, 104 when the version
 * upgrade fails, 105 when storing fails, the raw prepare code, or -1000 for an exception.
 */
package localupdate;

import android.app.Application;
import android.util.Log;

import app.plugin.IoUtils;
import app.plugin.support.DeviceUtils2;
import app.plugin.support.PluginLogTag;
import com.calbetra.agileplugin.AgilePlugin;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;
import com.sytarix.gamesdk.update.PluginUpdater;
import path.PathManager;
import path.PluginVersionStore;
import disk.DiskSpaceUtil;
import res.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

public final class MockAliLogicRunnable implements Runnable {

    public AgilePlugin plugin;
    public WLPluginUpdate update;
    public WLPluginUpdateListener listener;
    public Application hostApplication;

    public final ReentrantLock lock = new ReentrantLock();
    public String TAG = "MockAli";

    public MockAliLogicRunnable(final AgilePlugin plugin,
                                final WLPluginUpdate update,
                                final WLPluginUpdateListener listener) {
        this.plugin = plugin;
        this.update = update;
        this.listener = listener;
        // The host application is fetched once here and used for paths, strings and version
        // storage.
        this.hostApplication = WLCGGameService.getInstance().getHostApplication();
        TAG = PluginLogTag.buildTag("MockAli");
        Log.v(TAG, "use MockAliLogicRunnable to update plugin:" + update.getPluginName());
    }

    @Override
    public void run() {
        String pluginName = update.getPluginName();
        String newVersion = String.valueOf(update.getVersionCode());

        File inputFile = new File(update.getPluginPath());

        String pluginPath = PathManager.of(hostApplication).getPluginFilePath(pluginName, newVersion);
        // Asks for three times the source size free at the target, so a 10 MB package needs 30 MB.
        // This runs before the try, so anything it throws is not turned into a failure report.
        DiskSpaceUtil.ensureSpace(inputFile.length() * 3, pluginPath);

        File targetFile = new File(pluginPath);

        InputStream inputStream = null;
        OutputStream output = null;

        try {
            // The lock is per instance, so it only serializes concurrent run calls on this same
            // object.
            lock.lock();
            inputStream = new FileInputStream(inputFile);
            output = new FileOutputStream(targetFile);

            int read = 0;
            byte[] bytes = new byte[1024];

            // Copies in 1 KB chunks until read returns -1. A read of 0 bytes writes nothing and
            // loops again.
            while ((read = inputStream.read(bytes)) >= 0) {
                output.write(bytes, 0, read);
            }

            output.flush();

            // The hash is taken from the written copy after flush, so a bad copy also counts as a
            // mismatch.
            boolean md5 = DeviceUtils2.checkFileMd5(targetFile, update.getPluginMD5());

            if (!md5) {
                String md5NotMatch = hostApplication.getString(R.string.wlplugin_md5_not_match);
                PluginUpdater.reportFailure(update, plugin, 103, md5NotMatch, listener);
                // The mismatched file is removed so it is not left at the version path.
                boolean deleted = DeviceUtils2.deleteFile(targetFile);
                Log.i(TAG, "update GamePlugin---->delete targetFile：" + deleted);
                return;
            }

            // The upgrade is applied to a clone, leaving the original plugin unchanged; both are
            // passed to reportSuccess.
            AgilePlugin agilePlugin = plugin.cloneOne();

            boolean updated = agilePlugin.upgradeVersion(newVersion);

            if (!updated) {
                int errorCode = 104;
                String versionCodeIsNull = hostApplication.getString(R.string.wlplugin_version_is_null);
                PluginUpdater.reportFailure(update, plugin, errorCode, versionCodeIsNull, listener);
                return;
            }

            int code = agilePlugin.prepare();

            // 2 is the only prepare result treated as success.
            if (code == 2) {
                boolean set = PluginVersionStore.setPluginVersion(hostApplication, agilePlugin.getPluginName(), newVersion);
                if (set) {
                    PluginUpdater.reportSuccess(update, plugin, agilePlugin, listener);
                    return;
                } else {
                    int errorCode = 105;
                    String failSetVersion = hostApplication.getString(R.string.wlplugin_set_plugin_version_fail);
                    PluginUpdater.reportFailure(update, plugin, errorCode, failSetVersion, listener);
                }
            } else {
                final int errorCode = code;
                String prepareFailString = "";

                // Only -203 gets its own message; every other code gets the generic
                // prepare-failure text, while the code itself is still reported.
                if (code == -203) {
                    //版本号与宿主不匹配
                    prepareFailString = hostApplication.getString(R.string.wlplugin_plugin_version_not_match);
                } else {
                    prepareFailString = hostApplication.getString(R.string.wlplugin_prepare_plugin_fail);
                }

                PluginUpdater.reportFailure(update, plugin, errorCode, prepareFailString, listener);
            }

        } catch (Exception e) {
            // Any exception in the copy or install is reported with code -1000 and its stack trace
            // as the message.
            String stackTrace = DeviceUtils2.getStackTrace(e);
            PluginUpdater.reportFailure(update, plugin, -1000, stackTrace, listener);
        } finally {
            // Streams are closed and the lock released on every exit, including the early returns
            // above.
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(inputStream);
            lock.unlock();
        }
    }


}
