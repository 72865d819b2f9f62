/*
 * Applies a downloaded patch to a plugin locally, then hands the rebuilt plugin file to a
 * whole-file updater, for both update and rollback. Both public entry points funnel into
 * applyUpdate, which runs its work on a background task when called from the main thread and
 * inline otherwise. The work copies the old plugin (from the packaged base asset or the installed
 * file) into a temp file and checks the patch MD5. It then picks a patch applier from the patch
 * file name and writes the new plugin into a second temp file. A ReentrantLock serialises runs,
 * because the result flags and the current request live in fields. cachePatchFile reads those
 * fields afterwards to copy a successfully applied, non-rollback patch into a per-version cache.
 */
package localupdate;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.google.uka.kgp.uka;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.WLApplyPatchInfo;
import com.sytarix.gamesdk.entity.WLPatchPluginUpdate;
import com.sytarix.gamesdk.entity.WLPluginUpdate;
import com.sytarix.gamesdk.update.PatchTypes;
import com.sytarix.gamesdk.update.PatchUpdateLifecycle;
import com.sytarix.gamesdk.update.PluginUpdater;
import com.sytarix.gamesdk.update.UpdateContracts;
import com.sytarix.gamesdk.update.UpdaterFactory;
import com.sytarix.gamesdk.utils.WLCGSdkSingleTest;

import config.CacheConfig;
import deflate.ZDeflaterPatchApplier;
import download.PatchUpdateListener;
import patch.PatchException;
import app.patch2.HPatchApplier;
import app.patch2.PatchDelegate;
import app.patch2.PatchSingleton;
import model.PluginInfo;
import protocol.ServiceLocator;
import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.Md5Util;
import app.plugin.support.PluginLogTag;
import app.plugin.support.TempFile;
import threading.ThreadUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public final class LocalPatchPluginUpdater extends PatchUpdateLifecycle {
    /**
     * Set during a run from the request's patch path, and read again by cachePatchFile to copy the
     * patch into the cache.
     */
    public File patchFile;
    public Application hostApplication;
    public WLPatchPluginUpdate patchUpdate;
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Chooses where the old plugin bytes come from: true, the default, reads the packaged asset
     * named in the plugin's PluginInfo; false reads the installed APK file.
     */
    public boolean useBasePlugin = true;
    /**
     * Reset to false at the start of each locked run and set true only when the patch output file
     * is non-empty; cachePatchFile caches nothing while it is false.
     */
    public boolean patchApplied = false;
    /**
     * Copied from the current run's argument in the finally block so that cachePatchFile can skip
     * caching for rollbacks.
     */
    public boolean rollback = false;

    public LocalPatchPluginUpdater() {
        this.hostApplication = WLCGGameService.getInstance().getHostApplication();
        // tag is inherited from PatchUpdateLifecycle; here it is replaced by the built log tag.
        this.tag = PluginLogTag.buildTag("localPatchUpdate");
    }

    @Override
    public final void update(final Application application, final AgilePlugin plugin, final WLPatchPluginUpdate patchUpdate, final PatchUpdateListener patchUpdateListener) {
        Log.v(this.tag, "plugin update by [LocalPatchPluginUpdater]");
        this.applyUpdate(application, plugin, patchUpdate, false, patchUpdateListener);
    }

    @Override
    public final void rollback(final Application application, final AgilePlugin plugin, final WLPatchPluginUpdate patchUpdate, final PatchUpdateListener patchUpdateListener) {
        Log.v(this.tag, "plugin rollback by [LocalPatchPluginUpdater]");
        this.applyUpdate(application, plugin, patchUpdate, true, patchUpdateListener);
    }

    /**
     * The rollback flag inverts the direction passed to checkPatchUpdate and selects which
     * whole-updater method is called at the end; the rest of the flow is identical for both.
     */
    public final void applyUpdate(final Application application, final AgilePlugin plugin, final WLPatchPluginUpdate patchUpdate, final boolean rollback, final PatchUpdateListener patchUpdateListener) {
        final Runnable runnable = new Runnable() {
            public void run() {
                Log.v(LocalPatchPluginUpdater.this.tag, "update plugin by [LocalPatchPluginUpdater]" + ",withBasePlugin:" + LocalPatchPluginUpdater.this.useBasePlugin);
                // The check receives true for an update and false for a rollback; when it returns
                // false, the run ends before the lock is taken, so no temp files are made and
                // nothing is cached.
                final boolean bFoundHandler = PluginUpdater.checkPatchUpdate(application, patchUpdate, plugin, !rollback, patchUpdateListener);
                if (!bFoundHandler)
                    return;

                FileOutputStream oldPluginOutputStream = null;
                TempFile oldPluginTempFile = null;
                TempFile newPluginTempFile = null;
                InputStream oldPluginInputStram = null;
                try {
                    // Everything up to the finally, including cachePatchFile, runs under this
                    // lock, so concurrent runs cannot overwrite the shared fields between applying
                    // and caching.
                    LocalPatchPluginUpdater.this.lock.lock();
                    LocalPatchPluginUpdater.this.patchApplied = false;
                    final WLApplyPatchInfo applyPatchInfo = new WLApplyPatchInfo();
                    final long applyStartTime = System.currentTimeMillis();
                    if (LocalPatchPluginUpdater.this.useBasePlugin) {
                        final PluginInfo basePluginInfo = plugin.getPluginInfo();
                        if (basePluginInfo == null) {
                            Log.e(LocalPatchPluginUpdater.this.tag, "Plugin PluginInfo is null!!!");
                        }
                        final String asset = basePluginInfo.assetPath.replace("asset://", "");
                        oldPluginInputStram = application.getAssets().open(asset);
                        Log.v(LocalPatchPluginUpdater.this.tag, "create inputStream by base plugin file!!!");
                    } else {
                        final File orgPlugin = new File(plugin.getApkFilePath());
                        oldPluginInputStram = new FileInputStream(orgPlugin);
                        Log.v(LocalPatchPluginUpdater.this.tag, "create inputStream by record plugin file!!!");
                    }

                    // The old plugin is written out as a file in both branches because the
                    // appliers below take File arguments, not streams.
                    oldPluginTempFile = new TempFile("patchUpdate", "oldPlugin.apk");
                    Log.v(LocalPatchPluginUpdater.this.tag, "create oldPluginTempFile:" + oldPluginTempFile.tempFile.getAbsolutePath());

                    oldPluginOutputStream = new FileOutputStream(oldPluginTempFile.tempFile);
                    uka.uka(oldPluginInputStram, oldPluginOutputStream);
                    Log.v(LocalPatchPluginUpdater.this.tag, "copy oldPluginTempFile success");

                    // for patch update
                    LocalPatchPluginUpdater.this.patchFile = new File(patchUpdate.getPatchPath());
                    // applyPatchInfo receives the patch path and the MD5s of the old plugin copy
                    // and the patch here, and the same object is reused later for the applied
                    // report.
                    if (null != patchUpdateListener) {
                        applyPatchInfo.setPatchPath(patchUpdate.getPatchPath());
                        applyPatchInfo.setOldPluginMD5(Md5Util.md5OfFile(oldPluginTempFile.tempFile));
                        applyPatchInfo.setPatchMD5(Md5Util.md5OfFile(LocalPatchPluginUpdater.this.patchFile));
                        patchUpdateListener.onPatchFailed(applyPatchInfo);
                    }
                    final String expectedPatchMd5 = patchUpdate.getPatchMD5();
                    final String actualPatchMd5 = Md5Util.md5OfFile(LocalPatchPluginUpdater.this.patchFile);
                    // A missing expected MD5 counts as a mismatch, and the comparison ignores
                    // case. The thrown exception reaches the catch and is reported as -3120, since
                    // it is not a PatchException.
                    if (expectedPatchMd5 == null || !expectedPatchMd5.equalsIgnoreCase(actualPatchMd5)) {
                        throw new IllegalStateException("patch md5 mismatch, expected:" + expectedPatchMd5 + ",actual:" + actualPatchMd5);
                    }
                    newPluginTempFile = new TempFile("patchUpdate", "newPlugin.apk");
                    Log.v(LocalPatchPluginUpdater.this.tag, "create newPluginTempFile:" + newPluginTempFile.tempFile.getAbsolutePath());

                    // The patch type is derived only from the patch file's name, so renaming the
                    // file changes which applier is used.
                    final PatchTypes.PatchType patchType = PatchTypes.PatchType.create(LocalPatchPluginUpdater.this.patchFile.getName());

                    Log.d(LocalPatchPluginUpdater.this.tag, "PluginCreator.Type is[" + patchType.getName() + "] created by [" + LocalPatchPluginUpdater.this.patchFile.getName() + "]");
                    UpdaterFactory.Holder.getInstance();

                    // Try Apply
                    PatchTypes.PatchApplyCallback patchApplyCallback;
                    // Z_DEFLATER_ARCHIVE_HDIFF uses ZDeflaterPatchApplier, ARCHIVE_HDIFF uses
                    // PatchDelegate, and any other type falls back to HPatchApplier; each branch
                    // calls the PatchSingleton holder first.
                    switch (patchType) {
                        case Z_DEFLATER_ARCHIVE_HDIFF: {
                            PatchSingleton.InstanceHolder.getInstance();
                            patchApplyCallback = new ZDeflaterPatchApplier();
                            break;
                        }
                        case ARCHIVE_HDIFF: {
                            PatchSingleton.InstanceHolder.getInstance();
                            patchApplyCallback = new PatchDelegate();
                            break;
                        }
                        default: {
                            PatchSingleton.InstanceHolder.getInstance();
                            patchApplyCallback = new HPatchApplier();
                            break;
                        }
                    }

                    // Builds the new plugin file from the old copy and the patch; any exception
                    // from the applier goes to the catch and is reported as a failure.
                    patchApplyCallback.onPatchApplied(oldPluginTempFile.tempFile, LocalPatchPluginUpdater.this.patchFile, newPluginTempFile.tempFile);

                    // Success is judged only by a non-zero output length; an empty file clears
                    // patchApplied but does not stop the whole-file update below.
                    if (newPluginTempFile.tempFile.length() > 0) {
                        Log.v(LocalPatchPluginUpdater.this.tag, "apply newPluginTempFile success");
                        LocalPatchPluginUpdater.this.patchApplied = true;
                    } else {
                        Log.e(LocalPatchPluginUpdater.this.tag, "apply newPluginTempFile fail,length<=0!!!");
                        LocalPatchPluginUpdater.this.patchApplied = false;
                    }

                    if (null != patchUpdateListener) {
                        // The message records which old-plugin source was used and the three file
                        // sizes in bytes. The apply time counts from applyStartTime, so it
                        // includes copying the old plugin and hashing.
                        String msg = LocalPatchPluginUpdater.this.useBasePlugin ? "use the base plugin!" : "use the record plugin!";
                        msg += ",oldPlguinSize=" + oldPluginTempFile.tempFile.length();
                        msg += ",patchSize=" + LocalPatchPluginUpdater.this.patchFile.length();
                        msg += ",newPlguinSize=" + newPluginTempFile.tempFile.length();
                        applyPatchInfo.setApplyTime(System.currentTimeMillis() - applyStartTime);
                        applyPatchInfo.setNewPluginMD5(Md5Util.md5OfFile(newPluginTempFile.tempFile));
                        applyPatchInfo.setMessage(msg);
                        patchUpdateListener.onPatchApplied(applyPatchInfo);
                    }

                    // The patch request is converted to a whole-file request pointing at the new
                    // temp file, with its size and MD5 recomputed from that file; the size is cast
                    // to int.
                    final WLPluginUpdate wlPluginUpdate = PluginUpdater.toPluginUpdate(patchUpdate);
                    wlPluginUpdate.setPluginPath(newPluginTempFile.tempFile.getAbsolutePath());
                    wlPluginUpdate.setPluginFileSize((int) newPluginTempFile.tempFile.length());
                    wlPluginUpdate.setPluginMD5(Md5Util.md5OfFile(newPluginTempFile.tempFile));

                    UpdaterFactory.Holder.getInstance();
                    // A local-mode whole updater is registered as the GameLifecycle service before
                    // it runs, and then its update or rollback is called according to the flag.
                    final UpdateContracts.WholeUpdater wholeUpdater = UpdaterFactory.createWholeUpdater(UpdateContracts.UpdateMode.LOCAL);
                    ServiceLocator.register(UpdateContracts.GameLifecycle.class, wholeUpdater);
                    if (rollback) {
                        wholeUpdater.rollback(application, plugin, wlPluginUpdate, patchUpdateListener);
                    } else {
                        wholeUpdater.update(application, plugin, wlPluginUpdate, patchUpdateListener);
                    }
                } catch (final Exception e) {
                    final String stackTrace = DeviceUtils2.getStackTrace(e);
                    Log.e(LocalPatchPluginUpdater.this.tag, "fail:" + stackTrace);
                    // PatchException failures are reported as -3104 and every other exception as
                    // -3120; the message carries the full stack trace.
                    final int consult = (e instanceof PatchException) ? -3104 : -3120;
                    final String reportMsg = "updateByPatch fail:" + stackTrace;
                    PluginUpdater.reportFailure(patchUpdate, plugin, consult, reportMsg, patchUpdateListener);
                } finally {
                    DeviceUtils2.closeQuietly(oldPluginInputStram);
                    DeviceUtils2.closeQuietly(oldPluginOutputStream);
                    // The temp files are closed here only when the test switch's isDelTempFile
                    // returns true; otherwise this method leaves them open.
                    if (WLCGSdkSingleTest.getInstance().isDelTempFile()) {
                        Logger.debug(LocalPatchPluginUpdater.this.tag, "will del oldPluginTempFile_newPluginTempFile");
                        DeviceUtils2.closeQuietly(oldPluginTempFile);
                        DeviceUtils2.closeQuietly(newPluginTempFile);
                    }
                    // cache patch file
                    LocalPatchPluginUpdater.this.rollback = rollback;
                    LocalPatchPluginUpdater.this.patchUpdate = patchUpdate;
                    LocalPatchPluginUpdater.this.cachePatchFile();
                    LocalPatchPluginUpdater.this.lock.unlock();
                }
            }
        };
        // From the main thread, the work is queued with ThreadUtils.runAsync and this method
        // returns at once; on any other thread it runs to completion before returning.
        if (DeviceUtils2.isMainThread()) {
            Logger.verbose(this.tag, "in main thread,will run in AsyncTask!");
            ThreadUtils.runAsync(runnable, 101);
            return;
        }
        Logger.verbose(this.tag, "not in main thread,will run in this thread!");
        runnable.run();
    }

    /**
     * Expects to be called under the lock after rollback, patchUpdate and patchApplied have been
     * set for the current run; patchFile is set whenever patchApplied is true.
     */
    private void cachePatchFile() {
        if (this.rollback) {
            Log.w(this.tag, "stop cachePatchFile, current action is rollback!!");
            return;
        }
        if (!this.patchApplied) {
            Log.w(this.tag, "stop cachePatchFile, not applyPatchSuccess!!");
            return;
        }
        Logger.info(this.tag, "will save patch file:" + this.patchFile.getAbsolutePath());
        // Uses the same layout as the whole-file cache: version code 12, for example, gives
        // <parent of cache dir>/<patchCacheDirName>/12 holding patch_cache.dat and md5.dat.
        final File patchCacheDir = new File(this.hostApplication.getCacheDir().getParentFile(), CacheConfig.patchCacheDirName + File.separator + this.patchUpdate.getVersionCode());
        if (DeviceUtils2.ensureDir(patchCacheDir)) {
            FileOutputStream patchCacheStream = null;
            FileInputStream patchInputStream = null;
            BufferedWriter writer = null;
            try {
                final File patchCacheFile = new File(patchCacheDir, "patch_cache.dat");
                final File md5File = new File(patchCacheDir, "md5.dat");
                // Both files must be creatable; the md5 file is not attempted if the data file
                // fails, and then nothing is copied.
                if (DeviceUtils2.createFileIfAbsent(patchCacheFile) && DeviceUtils2.createFileIfAbsent(md5File)) {
                    Log.i(this.tag, "create patchCacheFile & md5File success");
                    patchInputStream = new FileInputStream(this.patchFile);
                    patchCacheStream = new FileOutputStream(patchCacheFile);
                    uka.uka(patchInputStream, patchCacheStream);
                    writer = new BufferedWriter(new FileWriter(md5File));
                    // The stored MD5 is the expected value from the request, which the run already
                    // matched against the patch file before applying it.
                    writer.write(this.patchUpdate.getPatchMD5());
                    writer.flush();
                    Log.i(this.tag, "save patchCacheFile & md5File success");
                } else {
                    Log.w(this.tag, "create patchCacheFile or md5File fail!!");
                }
            } catch (final Exception e) {
                // Failures while caching are only logged, so they never change the update result
                // already dispatched.
                Log.e(this.tag, "cachePatchFile:\n" + DeviceUtils2.getStackTrace(e));
            } finally {
                DeviceUtils2.closeQuietly(patchInputStream);
                DeviceUtils2.closeQuietly(patchCacheStream);
                DeviceUtils2.closeQuietly(writer);
            }
            return;
        }
        Log.w(this.tag, "create patchCacheDir fail!!");
    }
}
