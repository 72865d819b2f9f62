/*
 * Runs a plugin's own update on the calling thread and turns the resulting UpdateResult code into
 * listener callbacks or skip/failure reports. It holds the listener's monitor throughout, so
 * results sent to the same listener do not interleave. On the success path it also copies the
 * installed plugin file into a per-version whole-file cache directory. An md5.dat file beside that
 * copy holds the expected MD5 from the update request. The constructor captures the host
 * application and the request, and run then does all the work once.
 */
package localupdate;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.google.uka.kgp.uka;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdateResult;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;
import com.sytarix.gamesdk.update.PluginUpdater;

import config.CacheConfig;
import model.UpdateResult;
import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * 本地升级更新线程任务
 * 使用阿里插件更新
 */
public final class AliLogicUpdateRunnable implements Runnable {
    /**
     * Receives every result this task produces; run also synchronizes on it, so it must be
     * non-null when run is called.
     */
    public WLPluginUpdateListener listener;
    public AgilePlugin plugin;
    public WLPluginUpdate pluginUpdate;
    public Application hostApplication;
    /**
     * Base name only: the constructor passes it through PluginLogTag.buildTag and stores the built
     * tag in its place.
     */
    public String logTag = "AliLogic";

    public AliLogicUpdateRunnable(final AgilePlugin plugin, final WLPluginUpdate pluginUpdate, final WLPluginUpdateListener listener) {
        // Read from the game service singleton at construction, so that service must already hold
        // its host application; the success path needs it to find the cache root.
        this.hostApplication = WLCGGameService.getInstance().getHostApplication();
        this.plugin = plugin;
        this.pluginUpdate = pluginUpdate;
        this.listener = listener;
        this.logTag = PluginLogTag.buildTag(this.logTag);

        Log.v(logTag, "use AliLogicRunnable to update plugin:" + pluginUpdate.getPluginName());
    }

    @Override
    public final void run() {
        // The update runs synchronously on whatever thread runs this task; only the result's code,
        // plugin name, error code, note and version fields are used below.
        final UpdateResult result = this.plugin.update();
        final String pluginName = result.pluginName;

        synchronized (this.listener) {
            // Dispatch by code: -2 skips, 2 and 3 report a reset to the base version, -1 reports a
            // failure, and every other value, for example 0 or 1, is treated as success.
            switch (result.resultCode) {
                case -2: {
                    PluginUpdater.reportSkip(this.pluginUpdate, this.plugin, "skip this update!", this.listener);
                    break;
                }
                case 2:
                case 3: {
                    final WLPluginUpdateResult updateResult = new WLPluginUpdateResult(pluginName, 233);
                    updateResult.extraMsg = "reset to base version!";
                    if (null != listener) {
                        listener.onUpdateResult(updateResult);
                    }
                    break;
                }
                case -1: {
                    // The whole UpdateResult is serialised to JSON as the failure message, while
                    // its errorCode is passed separately as the reported code.
                    final String errorMsg = DeviceUtils2.toJsonSafe(result);
                    PluginUpdater.reportFailure(this.pluginUpdate, this.plugin, result.errorCode, errorMsg, this.listener);
                    break;
                }
                default: {
                    // The update note and both version codes and names are copied from the
                    // plugin's result so the listener sees the from/to transition.
                    final WLPluginUpdateResult successResult = new WLPluginUpdateResult(pluginName, 210);
                    successResult.updateNote = result.updateNote;
                    successResult.fromVersionCode = result.fromVersionCode;
                    successResult.toVersionCode = result.toVersionCode;
                    successResult.fromVersionName = result.fromVersionName;
                    successResult.toVersionName = result.toVersionName;
                    successResult.extraMsg = "update success!";
                    if (null != this.listener) {
                        this.listener.onUpdateResult(successResult);
                    }
                    // The listener has already been notified, so any failure in the caching below
                    // is only logged and never changes the reported success.
                    final File orgPluginFile = new File(this.pluginUpdate.getPluginPath());
                    // Permissions are opened before the accessibility check; if the file is still
                    // not accessible, the cache step is abandoned.
                    DeviceUtils2.openFilePermission(orgPluginFile);
                    if (!DeviceUtils2.isAccessibleFile(orgPluginFile)) {
                        Logger.info(this.logTag, "whole file cannot access");
                        break;
                    }
                    Logger.info(this.logTag, "will save whole file:" + orgPluginFile.getAbsolutePath());
                    // The cache root is the parent of the app's cache directory. For example,
                    // version code 12 gives <parent>/<wholeCacheDirName>/12.
                    final File wholeCacheDir = new File(hostApplication.getCacheDir().getParentFile(), CacheConfig.wholeCacheDirName + File.separator + pluginUpdate.getVersionCode());
                    if (!DeviceUtils2.ensureDir(wholeCacheDir)) {
                        Log.w(logTag, "create wholeCacheDir fail!!");
                        break;
                    }
                    FileOutputStream wholeCacheOutputStream = null;
                    FileInputStream wholeCacheInputStream = null;
                    BufferedWriter writer = null;
                    try {
                        final File wholeCacheFile = new File(wholeCacheDir, "whole_cache.dat");
                        final File wholeCacheMd5File = new File(wholeCacheDir, "md5.dat");
                        // Both files must exist or be created. Because of &&, the md5 file is not
                        // attempted when the data file fails, and nothing is copied in either
                        // case.
                        if (DeviceUtils2.createFileIfAbsent(wholeCacheFile) && DeviceUtils2.createFileIfAbsent(wholeCacheMd5File)) {
                            Log.i(logTag, "create wholeCacheDir & md5File success");
                            wholeCacheInputStream = new FileInputStream(orgPluginFile);
                            wholeCacheOutputStream = new FileOutputStream(wholeCacheFile);
                            // Both streams are handed to uka.uka; any exception it throws is only
                            // logged by the catch below.
                            uka.uka(wholeCacheInputStream, wholeCacheOutputStream);

                            writer = new BufferedWriter(new FileWriter(wholeCacheMd5File));
                            // The MD5 written is the one from the update request, not one computed
                            // from the copied bytes.
                            writer.write(pluginUpdate.getPluginMD5());
                            writer.flush();
                            Log.i(logTag, "save wholeCacheFile & md5File success");
                        } else {
                            Log.w(logTag, "create wholeCacheDir or md5File fail!!");
                        }
                    } catch (final Exception e) {
                        Log.e(logTag, "cachePatchFile:\n" + DeviceUtils2.getStackTrace(e));
                    } finally {
                        // Streams are closed quietly whatever happened, so close errors cannot
                        // escape run.
                        DeviceUtils2.closeQuietly(wholeCacheInputStream);
                        DeviceUtils2.closeQuietly(wholeCacheOutputStream);
                        DeviceUtils2.closeQuietly(writer);
                    }
                }
            }
        }
    }
}
