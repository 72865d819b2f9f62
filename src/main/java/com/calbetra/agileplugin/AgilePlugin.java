/*
 * Takes one plugin APK from a local file, an asset or a remote download to a running Application
 * inside the host process. install runs a staged pipeline. It copies or downloads the apk, builds
 * PackageInfo and Resources, parses the manifest when dynamic proxying is on, extracts native
 * libraries, builds the class loader and creates the plugin context. It then instantiates and
 * starts the plugin Application. Progress is kept in an InstallResult, so a repeated call skips
 * finished steps or stops at a requested step. Most file paths derive from mRecordVersion, which
 * is persisted through PluginVersionStore and floored at mBaseVersion from PluginInfo; install and
 * update share one lock.
 */
package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import util.CpuAbi;
import util.DebugMode;
import util.EnqueueTaskHelper;
import app.plugin.FileDigest;
import util.FileUtils;
import app.plugin.IoUtils;
import app.plugin.LogTagFactory;
import util.PayEvent;
import app.plugin.PluginUtils;
import util.SignatureUtils;
import util.ZipUtils;

import app.mapping.ManifestParser;
import app.mapping.PluginPackage;
import app.mapping.ProxyManager;

import com.calbetra.agileplugin.bridge.AgilePluginBridge;
import com.calbetra.agileplugin.install.InstallStep;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;
import com.calbetra.agileplugin.runtime.ThirdPluginContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;

import config.ExecutionConfig;
import app.plugin.support.Logger;
import path.PathManager;
import path.PluginVersionStore;
import dex.MultiDexInstaller;
import disk.DiskSpaceUtil;
import executor.AsyncExecutor;
import model.InstallResult;
import model.PluginInfo;
import model.UpdateResult;
import error.PluginException;
import xml.BinaryXmlParser;

/**
 * Holds the whole state of one plugin; the constructor only resolves versions, and nothing is
 * loaded until install or prepare is called.
 */
public class AgilePlugin {

    /**
     * Returned by prepare when the apk, package info, native libraries and dex all check out; the
     * failure codes are negative.
     */
    public static final int PREPARE_SUCCESS = 2;
    /**
     * The install states 11 to 15 are stored in mInstallState, and the update states 21 to 23 are
     * stored in mUpdateState.
     */
    public static final int STATE_INSTALLED = 12;
    public static final int STATE_INSTALLING = 13;
    public static final int STATE_INSTALL_FAIL = 15;
    public static final int STATE_INSTALL_PAUSE = 14;
    public static final int STATE_UPDATED = 22;
    public static final int STATE_UPDATING = 23;
    public static final int STATE_WAIT_INSTALL = 11;
    public static final int STATE_WAIT_UPDATE = 21;
    private String TAG;
    /**
     * Parent of the plugin class loader; falls back to the host application's class loader when
     * none is passed in.
     */
    private ClassLoader mBaseClassLoader;
    private Application mBaseApplication;
    /**
     * Version from PluginInfo at construction; it never changes and is the floor for
     * mRecordVersion.
     */
    private String mBaseVersion;
    /**
     * Shared progress record: its step is compared against InstallStep values to decide which
     * install stages still have to run.
     */
    private InstallResult mInstallResult;
    private int mInstallState = STATE_WAIT_INSTALL;
    /**
     * Serialises install and update; install releases it before the plugin Application is created,
     * so that last stage runs outside the lock.
     */
    private ReentrantLock mInstallAndUpdateLock;
    private Application mPluginApplication;
    private PluginClassLoader mPluginClassLoader;
    private PackageInfo mPackageInfo;
    private PluginContext mPluginContext;
    private PluginInfo mPluginInfo;
    private String mPluginName;
    private Resources mResources;
    /**
     * Version whose directories are currently in use; it starts at mBaseVersion or higher and
     * feeds getApkFilePath, getDexOptPath and getCurrentExecutePath.
     */
    private String mRecordVersion;
    private int mUpdateState;
    private UpdateResult mUpdateResult;
    private int mPackageId;
    private PluginPackage mLoadedApk;
    /**
     * Set when debug mode swaps in an apk from the base directory; it disables the optimised
     * startup path in isOptStartUp.
     */
    private boolean mIsLoadDebugApk;

    /**
     * Order matters here: mBaseVersion, mBaseApplication and mPluginName must be set before
     * initPluginVersion reads the stored version, and a null baseClassLoader requires a non-null
     * baseApplication.
     */
    public AgilePlugin(ClassLoader baseClassLoader, Application baseApplication, String pluginName, PluginInfo pluginInfo) {
        mInstallAndUpdateLock = new ReentrantLock();
        mUpdateState = STATE_WAIT_UPDATE;
        mPackageId = 0;
        mPluginContext = null;
        mLoadedApk = null;
        mPackageInfo = null;
        mResources = null;
        mPluginClassLoader = null;
        mPluginApplication = null;
        mIsLoadDebugApk = false;
        mBaseClassLoader = baseClassLoader != null ? baseClassLoader : baseApplication.getClassLoader();
        mBaseApplication = baseApplication;
        mPluginName = pluginName;
        TAG = LogTagFactory.create(mPluginName);
        // Used with Long.parseLong in initPluginVersion, so the version string has to be numeric.
        mBaseVersion = pluginInfo.version;
        initPluginVersion();
        mPluginInfo = pluginInfo;
        mInstallResult = new InstallResult(mPluginName);
    }

    /**
     * Builds a fresh instance with reset install and update state, but it holds the same
     * PluginInfo reference, so later edits to localPath or md5 show in both objects.
     */
    public AgilePlugin cloneOne() {
        return new AgilePlugin(mBaseClassLoader, mBaseApplication, mPluginName, mPluginInfo);
    }

    private PathManager getPathManager() {
        return PathManager.getInstance(mBaseApplication);
    }

    /**
     * In debug mode, an apk named apkName, or pluginName plus ".apk", placed in the base directory
     * replaces the configured local source. For a plugin "pay" with no apkName, the code looks for
     * <baseDir>/pay.apk.
     */
    private void checkRunDebugMode() {
        if(DebugMode.isEnabled() && mPluginInfo != null) {
            String tmpPluginName;
            if(TextUtils.isEmpty(mPluginInfo.apkName))
                tmpPluginName = getPluginName() + ".apk";
            else
                tmpPluginName = mPluginInfo.apkName;
            String tmpLocalPath = (new StringBuilder()).append(PathManager.getBaseDir()).append(File.separator).append(tmpPluginName).toString();
            File tmpLocalFile = new File(tmpLocalPath);
            if(tmpLocalFile.exists() && tmpLocalFile.isFile()) {
                setLocalPath(tmpLocalPath);
                // Clearing md5 makes ensureVersionValid compare the check code with the md5 of the
                // new local file rather than the configured one.
                mPluginInfo.md5 = null;
                mIsLoadDebugApk = true;
            }
        }
    }

    /**
     * Compares the stored check code with the expected md5 and calls reset on any mismatch or when
     * no check code exists. The expected md5 is PluginInfo.md5, or the md5 of the local file when
     * PluginInfo has none. reset drops every non-base version.
     */
    private void ensureVersionValid() {
        File tmpCheckCode = new File(getCheckCodePath());
        if(tmpCheckCode.exists()) {
            String tmpCodeMd5 = PluginUtils.readCheckCode(mBaseApplication, getCheckCodePath());
            if(mPluginInfo.md5 != null) {
                if(!mPluginInfo.md5.equals(tmpCodeMd5)) {
                    reset();
                    Logger.d(TAG, (new StringBuilder()).append("base apk file has change, reset plugin version to ").append(mRecordVersion).toString());
                }
            } else {
                Logger.d(TAG, "no md5 in plugin info.");
                // No guard for a remote plugin here: getLocalPath returns whatever localPath
                // holds, and that path is handed straight to the md5 helper.
                String localMd5 = FileDigest.md5OfPath(mBaseApplication, getLocalPath());
                if(!localMd5.equals(tmpCodeMd5)) {
                    reset();
                    Logger.d(TAG, (new StringBuilder()).append("base apk file has change, reset plugin version to ").append(mRecordVersion).toString());
                }
            }
        } else {
            reset();
            Logger.d(TAG, (new StringBuilder()).append("is first install app, reset plugin version to ").append(mRecordVersion).toString());
        }
    }

    private String getCheckCodePath() {
        return getPathManager().getCheckCodePath(mPluginName);
    }

    private String getCurrentExecutePath() {
        return getPathManager().getExecutePath(mPluginName, mRecordVersion);
    }

    private String getDexOptPath() {
        return getPathManager().getDexOptPath(mPluginName, mRecordVersion);
    }

    /**
     * Returns an empty string rather than null when no PluginInfo is held; installPluginApk still
     * checks for null as well.
     */
    private String getLocalPath() {
        return mPluginInfo != null ? mPluginInfo.localPath : "";
    }

    private String getPrivateDataPath() {
        return getPathManager().getPrivateDataPath(mPluginName);
    }

    private String getPrivateExecutePath() {
        return getPathManager().getPrivateExecutePath(mPluginName);
    }

    private String getRemotePath() {
        return mPluginInfo != null ? mPluginInfo.remotePath : "";
    }

    /**
     * Builds <executePath>/lib/<abi> for the current record version. The directory is created on
     * demand, so callers that deleted it get it back on the next call; a failed mkdirs is only
     * logged.
     */
    private String getSoLibPath() {
        String tmpSoLibPath = (new StringBuilder()).append(getPathManager().getExecutePath(mPluginName, mRecordVersion)).append(File.separator).append("lib").append(File.separator).append(CpuAbi.getAbi()).toString();
        File tmpSoLibDir = new File(tmpSoLibPath);
        if(!tmpSoLibDir.exists()) {
            if(tmpSoLibDir.mkdirs()) {
                PathManager.setFilePermission(tmpSoLibDir);
            } else {
                Logger.d(PathManager.TAG, (new StringBuilder()).append("mkdirs for ").append(tmpSoLibDir.getAbsolutePath()).append(" fail.").toString());
            }
        }
        return tmpSoLibPath;
    }

    /**
     * Shared failure path for every install stage: the state and error are recorded,
     * current-version files are deleted, the version file is reverted, and then the caller is
     * notified with the failed result.
     */
    private void handleInstallException(PluginException pluginException, InstallCallback installCallback) {
        mInstallState = STATE_INSTALL_FAIL;
        mInstallResult.setError(pluginException.exceptionId, pluginException);
        removeCurrentPlugin();
        installCallback.onInstallResult(mInstallResult);
    }

    /**
     * Picks the Application class name in order: the manifest's className, then
     * PluginInfo.applicationName, then the framework's default AgilePluginApplication. It loads
     * that class through the plugin class loader and instantiates it with the no-arg constructor.
     */
    private void initApplication(PluginContext pluginContext) throws PluginException {
        String appName = null;
        if(mPackageInfo.applicationInfo == null)
            appName = null;
        else
            appName = mPackageInfo.applicationInfo.className;
        if(TextUtils.isEmpty(appName))
            appName = mPluginInfo.applicationName;
        if(TextUtils.isEmpty(appName))
            appName = "com.calbetra.agileplugin.component.AgilePluginApplication";
        Logger.d(TAG, (new StringBuilder()).append("application class: ").append(appName).toString());
        Class appClz;
        try {
            appClz = mPluginClassLoader.loadClass(appName);
            mPluginApplication = (Application)appClz.newInstance();
        } catch (Exception e) {
            throw new PluginException("can not load application class.", e);
        }
        // Each of the three setter hooks is optional: a plugin Application without the method only
        // produces a log line, and the remaining steps continue.
        Method setHostApplication = null;
        try {
            setHostApplication = appClz.getMethod("setHostApplication", new Class[] {
                Application.class
            });
            setHostApplication.setAccessible(true);
            setHostApplication.invoke(mPluginApplication, new Object[] {
                mBaseApplication
            });
        } catch (Exception e) {
            Logger.d(TAG, "no setHostApplication");
        }
        Method setPackageInfo = null;
        try {
            setPackageInfo = appClz.getMethod("setPackageInfo", new Class[] {
                PackageInfo.class
            });
            setPackageInfo.setAccessible(true);
            setPackageInfo.invoke(mPluginApplication, new Object[] {
                mPackageInfo
            });
        } catch (Exception e) {
            Logger.d(TAG, "no setPackageInfo");
        }
        Method setPluginInfo = null;
        try {
            setPluginInfo = appClz.getMethod("setPluginInfo", new Class[] {
                Map.class
            });
            setPluginInfo.setAccessible(true);
            // Keys in this map are read by the plugin side, so renaming any of them breaks plugins
            // that look them up.
            Map<String, Object> pluginInfo = new HashMap<String, Object>();
            pluginInfo.put("is_opt_startup", Boolean.valueOf(isOptStartUp()));
            pluginInfo.put("is_third_plugin", Boolean.valueOf(isThirdPlugin()));
            pluginInfo.put("agile_plugin_name", getPluginName());
            pluginInfo.put("agile_plugin_bridge", new AgilePluginBridge());
            pluginInfo.put("dynamic_proxy_enable", Boolean.valueOf(isDynamicProxyEnable()));
            if(isDynamicProxyEnable())
                pluginInfo.put("dynamic_processes", (new ArrayList((ProxyManager.getInstance().registry).processNames)).toArray());
            setPluginInfo.invoke(mPluginApplication, new Object[] {
                pluginInfo
            });
        } catch (Exception e) {
            Logger.d(TAG, "no setPluginInfo");
        }
        try {
            // attachBaseContext has to run before onCreate so that the plugin Application's
            // getBaseContext and resources resolve to the plugin context.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", new Class[] {
                Context.class
            });
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(mPluginApplication, new Object[] {
                pluginContext
            });
            if(Build.VERSION.SDK_INT < 19) {
                // older platforms need the application's mLoadedApk set by hand
                Application application = mPluginApplication;
                ApplicationInfo applicationInfo = mPackageInfo.applicationInfo;
                try {
                    Class activityThreadClz = Class.forName("android.app.ActivityThread");
                    Method activityThread = activityThreadClz.getDeclaredMethod("currentActivityThread", new Class[0]);
                    activityThread.setAccessible(true);
                    // currentActivityThread is static, so it is invoked with a null receiver.
                    Object activityObj = activityThread.invoke(null, new Object[0]);
                    Class compatibilityInfoClz = Class.forName("android.content.res.CompatibilityInfo");
                    Method getPackageInfoNoCheck = activityThreadClz.getDeclaredMethod("getPackageInfo", new Class[] {
                        ApplicationInfo.class, compatibilityInfoClz, int.class
                    });
                    getPackageInfoNoCheck.setAccessible(true);
                    Object loadedApk = getPackageInfoNoCheck.invoke(activityObj, new Object[] {
                        applicationInfo, null, Integer.valueOf(1)
                    });
                    
                    Field mLoadedApk = Application.class.getField("mLoadedApk");
                    mLoadedApk.setAccessible(true);
                    mLoadedApk.set(application, loadedApk);
                }catch(Exception e) {
                    Log.e("APlugin", "set LoadedApk error: ", e);
                }
            }
            // onCreate runs last, after the context and the older-platform fix, and runs on
            // whichever thread install dispatched the application stage to.
            Method onCreate = Application.class.getDeclaredMethod("onCreate", new Class[0]);
            onCreate.setAccessible(true);
            onCreate.invoke(mPluginApplication, new Object[0]);
            return;
        } catch (Exception e) {
            throw new PluginException("init application error.", e);
        }
    }

    /**
     * Requires mResources from installPluginPackageInfo; otherwise it throws, and
     * installPluginContext wraps that as a PluginException.
     */
    private void initPluginResources(PluginContext pluginContext) {
        Resources hostRes = mBaseApplication.getResources();
        if(mResources == null)
            throw new NullPointerException("resources is null.");
        AssetManager hostAssets = mResources.getAssets();
        // Bundle plugins and plugins with isolated resources get their own AssetManager built from
        // host resources plus the apk. Other plugins reuse the assets of the Resources that the
        // package manager created for the plugin.
        if(mPluginInfo.bundle || mPluginInfo.isolatedResources)
            hostAssets = PayEvent.createAssetManager(hostRes, getApkFilePath());
        mPackageId = EnqueueTaskHelper.getPackageId(getApkFilePath());
        Logger.d(TAG, (new StringBuilder()).append("plugin: ").append(mPluginName).append(", package id: ").append(mPackageId).toString());
        // Display metrics and configuration come from the plugin Resources, while the host
        // Resources are passed alongside.
        pluginContext.initResources(hostAssets, mResources.getDisplayMetrics(), mResources.getConfiguration(), hostRes);
    }

    /**
     * Keeps the stored version unless it is missing, equals "0", or is numerically below the base;
     * in those cases the base is written back. A stored "5" with base "7" becomes "7". A stored
     * "9" with base "7" stays "9".
     */
    private void initPluginVersion() {
        mRecordVersion = PluginVersionStore.getVersion(mBaseApplication, mPluginName);
        if(mRecordVersion == null || "0".equals(mRecordVersion) || Long.parseLong(mRecordVersion) < Long.parseLong(mBaseVersion)) {
            mRecordVersion = mBaseVersion;
            PluginVersionStore.setVersion(mBaseApplication, mPluginName, mRecordVersion);
        }
    }

    /**
     * Builds the PluginPackage used for dynamic proxying and fills it from the manifest. It first
     * reads the manifest through the Resources for the plugin's ApplicationInfo, then falls back
     * to the raw binary AndroidManifest.xml in the apk. Any failure becomes a PluginException with
     * id -107.
     */
    private void installLoadedApk() throws PluginException {
        try {
            mLoadedApk = new PluginPackage(mBaseApplication, getApkFilePath(), mPluginName, isThirdPlugin(), mPackageInfo);
            XmlResourceParser xmlResourceParser = mLoadedApk.application.getPackageManager().getResourcesForApplication(mLoadedApk.packageInfo.applicationInfo).getAssets().openXmlResourceParser("AndroidManifest.xml");
            boolean isParseSuccess;
            try {
                isParseSuccess = ManifestParser.parseApplication(xmlResourceParser, mLoadedApk);
            } finally {
                // The parser is closed in finally so a parse exception does not leak it before the
                // fallback runs.
                xmlResourceParser.close();
            }
            if(!isParseSuccess) {
                // fall back to parsing the binary manifest straight from the apk
                BinaryXmlParser binaryXmlParser = new BinaryXmlParser();
                InputStream inputStream = ZipUtils.readEntry(new File(mLoadedApk.pluginName), "AndroidManifest.xml");
                try {
                    binaryXmlParser.setInput(inputStream);
                    isParseSuccess = ManifestParser.parseApplication(binaryXmlParser, mLoadedApk);
                    binaryXmlParser.close();
                } finally {
                    IoUtils.close(inputStream);
                }
                if(!isParseSuccess)
                    throw new RuntimeException("parser manifest fail.");
            }
        }catch(Exception e) {
            throw new PluginException(-107, e);
        }
    }

    /**
     * Ensures the apk exists at the current version path. If it is missing, everything is reset to
     * the base version, and the apk is copied from the local source or downloaded from the remote
     * path. The base apk's check code is then recorded.
     */
    private void installPluginApk() throws PluginException {
        try {
            File file = new File(getApkFilePath());
            if(file.exists())
                return;
            // After reset, mRecordVersion equals mBaseVersion, so every later getApkFilePath call
            // in this method points at the base version's apk.
            reset();
            if(getLocalPath() != null && !"".equals(getLocalPath())) {
                Logger.d(TAG, (new StringBuilder()).append("install local plugin: ").append(getLocalPath()).toString());
                Context context = mBaseApplication;
                String sourcePath = getLocalPath();
                String destPath = getApkFilePath();
                InputStream inputStream = null;
                if(sourcePath.startsWith("asset://")) {
                    sourcePath = sourcePath.replace("asset://", "");
                    AssetManager assetManager = context.getAssets();
                    inputStream = assetManager.open(sourcePath);
                } else {
                    inputStream = new FileInputStream(new File(sourcePath));
                }
                FileOutputStream outputStream = null;
                try {
                    // Reserves three times the bytes the stream reports as immediately available.
                    // A stream reporting 10 MB reserves 30 MB near the destination.
                    DiskSpaceUtil.reserve(inputStream.available() * 3, destPath);
                    File destFile = new File(destPath);
                    // The destination is deleted and recreated empty before copying, so a stale or
                    // partial file from an earlier attempt is never appended to.
                    if(destFile.exists() && !destFile.delete())
                        throw new IOException((new StringBuilder()).append("delete file: ").append(destFile).append(" fail.").toString());
                    if(!destFile.createNewFile())
                        throw new IOException((new StringBuilder()).append("create file: ").append(destFile).append(" fail.").toString());
                    outputStream = new FileOutputStream(new File(destPath));
                    PluginUtils.copyStream(inputStream, outputStream);
                } finally {
                    // Both streams are closed in finally, whether the copy succeeded or threw.
                    IoUtils.close(inputStream);
                    IoUtils.close(outputStream);
                }
            } else {
                Logger.d(TAG, (new StringBuilder()).append("install remote plugin: ").append(getRemotePath()).toString());
                String remotePath = getRemotePath();
                String destPath = getApkFilePath();
                PluginInfo pluginInfo = getPluginInfo();
                // For remote plugins the reservation uses the declared PluginInfo.size, again
                // times three, against the base apk path.
                DiskSpaceUtil.reserve(pluginInfo.size * 3L, getBaseApkFilePath());
                FutureTask downloadTask = new FutureTask(new PluginUtils.DownloadPluginTask(pluginInfo, remotePath, destPath));
                // The FutureTask is run on the calling thread, so the download completes before
                // get() returns. Its result is an Exception on failure and null on success.
                downloadTask.run();
                Exception e = (Exception)downloadTask.get();
                if(e != null)
                    throw e;
            }
            // The check code is written only after the apk is in place, because recordApkCheckCode
            // hashes the base apk file.
            recordApkCheckCode();
            return;
         }catch(Exception e) {
            if(e instanceof PluginException)
               throw (PluginException)e;
            throw new PluginException(-100, e);
         }
    }

    /**
     * Third-party plugins get a ThirdPluginContext and others a plain PluginContext. Both need
     * mPluginClassLoader from the dex stage, and resources are attached before the context is
     * returned.
     */
    private PluginContext installPluginContext() throws PluginException {
        try {
            PluginContext pluginContext = null;
            if(isThirdPlugin())
                pluginContext = new ThirdPluginContext(mBaseApplication, mPluginClassLoader, this);
            else
                pluginContext = new PluginContext(mBaseApplication, mPluginClassLoader, this);
            initPluginResources(pluginContext);
            return pluginContext;
        }catch(Exception e) {
            throw new PluginException(-103, e);
        }
    }

    /**
     * Needs mPackageInfo from the package info stage, because the loader's native library search
     * path is taken from applicationInfo.nativeLibraryDir.
     */
    private void installPluginDex() throws PluginException {
        try {
            if(mBaseClassLoader == null)
                throw new NullPointerException("base classloader is null, please check init.");
            mPluginClassLoader = new PluginClassLoader(getApkFilePath(), getDexOptPath(), mPackageInfo.applicationInfo.nativeLibraryDir, mBaseClassLoader);
            // With optimised startup, the dex files are taken from the host's own code path
            // instead of the plugin apk; isOptStartUp only allows this for the base version
            // outside debug mode.
            if(isOptStartUp()) {
                Logger.d(TAG, (new StringBuilder()).append("isOptStartUp, install multi dex from host: ").append(mBaseApplication.getPackageCodePath()).toString());
                MultiDexInstaller.install(mBaseApplication, mBaseApplication.getPackageCodePath(), getDexOptPath(), mPluginClassLoader, mPluginName);
                Logger.d(TAG, (new StringBuilder()).append("isOptStartUp, install complete, classloader: ").append(mPluginClassLoader).toString());
            } else {
                MultiDexInstaller.install(mBaseApplication, getApkFilePath(), getDexOptPath(), mPluginClassLoader, mPluginName);
            }
        }catch(Exception e) {
            throw new PluginException(-102, e);
        }
    }

    /**
     * Builds the plugin's PackageInfo from the apk archive and replaces identity fields with the
     * host's values: permissions, application flags and uid. Source paths point at the plugin apk,
     * and the data and native library directories depend on the plugin kind. Resources are then
     * created from the edited ApplicationInfo. Must run before the loaded-apk, dex and context
     * stages.
     */
    private void installPluginPackageInfo() throws PluginException {
        try {
            PackageInfo packageInfo = mBaseApplication.getPackageManager().getPackageInfo(mBaseApplication.getPackageName(), 4096);
            PackageManager packageManager = mBaseApplication.getPackageManager();
            String filePath = getApkFilePath();
            // Signatures are read from the apk file separately and written onto the archive info.
            Signature[] signatures = SignatureUtils.readSignatures(filePath);
            mPackageInfo = packageManager.getPackageArchiveInfo(filePath, 16527);
            mPackageInfo.signatures = signatures;
            Logger.d(TAG, (new StringBuilder()).append("read signatures from apk, signatures is null?: ").append(mPackageInfo.signatures == null).toString());
            mPackageInfo.requestedPermissions = packageInfo.requestedPermissions;
            if(Build.VERSION.SDK_INT >= 16)
                mPackageInfo.requestedPermissionsFlags = packageInfo.requestedPermissionsFlags;
            mPackageInfo.permissions = packageInfo.permissions;
            mPackageInfo.applicationInfo.flags = mBaseApplication.getApplicationInfo().flags;
            // sourceDir and publicSourceDir must be set before getResourcesForApplication below,
            // because the Resources are built from these paths.
            mPackageInfo.applicationInfo.publicSourceDir = getApkFilePath();
            mPackageInfo.applicationInfo.sourceDir = getApkFilePath();
            if(isThirdPlugin()) {
                mPackageInfo.applicationInfo.dataDir = getPathManager().getPrivateDataPath(mPluginName);
                // Third-party plugins get a private data directory and only their own native
                // library directory.
                mPackageInfo.applicationInfo.nativeLibraryDir = getSoLibPath();
            }else {
                mPackageInfo.applicationInfo.dataDir = mBaseApplication.getApplicationInfo().dataDir;
                if (isOptStartUp())
                    mPackageInfo.applicationInfo.nativeLibraryDir = mBaseApplication.getApplicationInfo().nativeLibraryDir;
                else
                    mPackageInfo.applicationInfo.nativeLibraryDir = (new StringBuilder()).append(getSoLibPath()).append(":").append(mBaseApplication.getApplicationInfo().nativeLibraryDir).toString();
            }
            Log.e(TAG, (new StringBuilder()).append("private data path is: ").append(mPackageInfo.applicationInfo.dataDir).toString());
            mPackageInfo.applicationInfo.uid = mBaseApplication.getApplicationInfo().uid;
            mResources = mBaseApplication.getPackageManager().getResourcesForApplication(mPackageInfo.applicationInfo);
            // Third-party plugins register the edited ApplicationInfo with ActivityThread via
            // reflection; any failure, including a Throwable, is only logged and installation goes
            // on.
            if (isThirdPlugin()) {
                // let ActivityThread create a LoadedApk for the plugin
                android.content.pm.ApplicationInfo applicationInfo = mPackageInfo.applicationInfo;
                try {
                    Class activityThreadClz = Class.forName("android.app.ActivityThread");
                    Method activityThread = activityThreadClz.getDeclaredMethod("currentActivityThread", new Class[0]);
                    activityThread.setAccessible(true);
                    Object activityObj = activityThread.invoke(null, new Object[0]);
                    Class compatibilityInfoClz = Class.forName("android.content.res.CompatibilityInfo");
                    Method getPackageInfoNoCheck = activityThreadClz.getDeclaredMethod("getPackageInfo", new Class[] {
                        ApplicationInfo.class, compatibilityInfoClz, int.class
                    });
                    getPackageInfoNoCheck.setAccessible(true);
                    getPackageInfoNoCheck.invoke(activityObj, new Object[] {
                        applicationInfo, null, Integer.valueOf(1)
                    });
                }catch(Throwable e) {
                    Log.e("APlugin", "add LoadedApk error: ", e);
                }
            }
        }catch(Exception e) {
            throw new PluginException(-104, e);
        }
    }

    /**
     * The .mark file records that libraries were extracted for this version. Extraction runs only
     * when it is absent, and a mark that cannot be created fails the stage with id -101.
     */
    private void installPluginSoLib() throws PluginException {
        try {
            File soLibDir = new File(getSoLibPath());
            if(!soLibDir.isDirectory()) {
                throw new IOException("so lib is not a directory");
            }
            File markFile = new File(soLibDir, ".mark");
            if(!markFile.exists()) {
                File file = new File(getApkFilePath());
                ZipUtils.extractLibs(file, getSoLibPath());
                if(!markFile.createNewFile()) {
                    throw new IOException((new StringBuilder()).append("create file: ").append(markFile).append(" fail.").toString());
                }
            }
        }catch(Exception e) {
            throw new PluginException(-101, e);
        }
    }

    private boolean isBaseVersion() {
        return mBaseVersion.equals(mRecordVersion);
    }

    /**
     * Pauses when the step just completed has reached the target. For example, with a target of
     * INSTALL_SO, the check after the INSTALL_SO stage returns true and reports the paused result.
     */
    private boolean isPauseInstall(InstallStep targetInstallStep, InstallCallback installCallback) {
        if(mInstallResult.step.compareTo(targetInstallStep) >= 0) {
            mInstallState = STATE_INSTALL_PAUSE;
            installCallback.onInstallResult(mInstallResult);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Succeeds only if the apk parses and its versionCode string matches mRecordVersion. A
     * versionCode of 7 with record "7" passes, and any other record fails.
     */
    private boolean preparePackageInfo() {
        mPackageInfo = mBaseApplication.getPackageManager().getPackageArchiveInfo(getApkFilePath(), 0);
        if(mPackageInfo == null)
            return false;
        else
            return String.valueOf(mPackageInfo.versionCode).equals(mRecordVersion);
    }

    private boolean preparePluginApk() {
        return  (new File(getApkFilePath())).exists();
    }

    /**
     * Clears the opt directory and runs the multidex installation into a temporary class loader.
     * The loader is discarded when the method returns; the call is used for its effect on the opt
     * directory.
     */
    private boolean preparePluginDex() {
        try {
            if(mBaseClassLoader == null) {
                return false;
            }
            FileUtils.deleteFiles(getDexOptPath(), null);
            PluginClassLoader pluginClassLoader = new PluginClassLoader(getApkFilePath(), getDexOptPath(), getSoLibPath(), mBaseClassLoader);
            MultiDexInstaller.install(mBaseApplication, getApkFilePath(), getDexOptPath(), pluginClassLoader, mPluginName);
            return true;
        }catch(Exception e) {
            Logger.e(TAG, "prepare plugin dex fail: ", e);
            return false;
        }
    }

    /**
     * Clears the library directory and extracts again. The second getSoLibPath call recreates the
     * directory if the deletion removed it. Success requires the fresh .mark file to be created.
     */
    private boolean preparePluginSoLib() {
        FileUtils.deleteFiles(getSoLibPath(), null);
        File soLibDir = new File(getSoLibPath());
        if(soLibDir.isDirectory()) {
            File file = new File(getApkFilePath());
            boolean createMarkFile = false;
            try {
                ZipUtils.extractLibs(file, getSoLibPath());
                createMarkFile = (new File(soLibDir, ".mark")).createNewFile();
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
            return createMarkFile;
        } else {
            return false;
        }
    }

    /**
     * Writes the md5 of the base-version apk, only when no check code exists yet and the base apk
     * is present. An existing check code is never overwritten here. Write errors are only logged.
     */
    private synchronized void recordApkCheckCode() {
        File checkCodeFile = new File(getCheckCodePath());
        if(checkCodeFile.exists())
            return;
        File baseApkFile = new File(getBaseApkFilePath());
        if(!baseApkFile.exists()) {
            return;
        }
        String desc = FileDigest.md5OfFile(baseApkFile);
        Logger.d(TAG, (new StringBuilder()).append("record base apk check code: ").append(desc).append(", check code path: ").append(checkCodeFile).toString());
        FileOutputStream checkCodeOutputStream = null;
        try {
            checkCodeOutputStream = new FileOutputStream(checkCodeFile);
            checkCodeOutputStream.write(desc.getBytes());
        }catch(Exception e) {
            Logger.e(TAG, "record base apk check code error: ", e);
        }finally {
            IoUtils.close(checkCodeOutputStream);
        }
    }

    /**
     * Resets the step to INSTALL_NOP so the next install starts from scratch. Because of the
     * short-circuit &&, the version file is reverted only if deleting the current execute path
     * reported success.
     */
    private boolean removeCurrentPlugin() {
        mInstallResult.step = InstallStep.INSTALL_NOP;
        return FileUtils.deleteFiles(getCurrentExecutePath(), null) && revertVersion();
    }

    /**
     * Collects the paths tied to the current state: the current version's execute path, the check
     * code and, for remote plugins, the base apk. These go to deleteFiles with the private execute
     * root. Before that, the version file is renamed to the current record version.
     */
    private void removeInvalidVersion() {
        HashSet<String> set = new HashSet<String>();
        set.add(getPathManager().getExecutePath(mPluginName, mRecordVersion));
        if (isRemotePlugin()) {
            set.add(getBaseApkFilePath());
        }
        set.add(getPathManager().getCheckCodePath(mPluginName));
        Application application = mBaseApplication;
        String pluginName = mPluginName;
        String value = mRecordVersion;
        File file = PluginVersionStore.getVersionFile(application, pluginName);
        if (file != null) {
            file.renameTo(new File(file.getParent(), value));
        }
        FileUtils.deleteFiles(getPrivateExecutePath(), set);
    }

    /**
     * Rolls back to the base version in three steps: the in-memory record version, the private
     * execute directory, and the persisted version file.
     */
    private boolean reset() {
        mRecordVersion = mBaseVersion;
        FileUtils.deleteFiles(getPrivateExecutePath(), null);
        return resetVersion();
    }

    private void setLocalPath(String localPath) {
        if(mPluginInfo != null) {
            mPluginInfo.localPath = localPath;
        }
    }

    /**
     * Resolves against mRecordVersion, so the result changes after reset, initPluginVersion or
     * upgradeVersion.
     */
    public String getApkFilePath() {
        return getPathManager().getApkPath(mPluginName, mRecordVersion);
    }

    public String getBaseApkFilePath() {
        return getPathManager().getApkPath(mPluginName, mBaseVersion);
    }

    public Application getApplication() {
        return mPluginApplication;
    }

    public Application getBaseApplication() {
        return mBaseApplication;
    }

    public String getBaseVersion() {
        return mBaseVersion;
    }

    public PluginClassLoader getClassLoader() {
        return mPluginClassLoader;
    }

    public InstallResult getInstallResult() {
        return mInstallResult;
    }

    public int getInstallState() {
        return mInstallState;
    }

    public InstallStep getInstallStep() {
        return mInstallResult.step;
    }

    public PluginPackage getLoadedApk() {
        return mLoadedApk;
    }

    public int getPackageId() {
        return mPackageId;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public PluginContext getPluginContext() {
        return mPluginContext;
    }

    public PluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public Resources getResources() {
        return mResources;
    }

    /**
     * Falls back to the record version when no PackageInfo is loaded, so the result is always a
     * string.
     */
    public String getVersionCode() {
        return mPackageInfo != null ?String.valueOf(mPackageInfo.versionCode) :mRecordVersion;
    }

    public String getVersionName() {
        return mPackageInfo != null ?mPackageInfo.versionName :"0";
    }

    /**
     * Runs the install stages in a fixed order up to targetInstallStep. Each stage is skipped when
     * mInstallResult.step is already past it, so a paused install resumes where it stopped. If the
     * target is already reached, the callback fires at once without taking the lock.
     */
    public void install(InstallStep targetInstallStep, final InstallCallback installCallback) {
        if(mInstallResult.step.compareTo(targetInstallStep) >= 0) {
            installCallback.onInstallResult(mInstallResult);
            return;
        }
        mInstallAndUpdateLock.lock();
        try {
            // The step is set to INSTALL_PRE_INIT on each pass, but the stage checks below still
            // compare against it, so completed stages are re-entered only after a failure has
            // reset the step to INSTALL_NOP.
            mInstallResult.setStep(InstallStep.INSTALL_PRE_INIT);
            mInstallState = STATE_INSTALLING;
            checkRunDebugMode();
            // Version checks run before any file work. ensureVersionValid may reset to base,
            // initPluginVersion raises the record version to base if needed, and
            // removeInvalidVersion then updates the version file and prunes the private execute
            // directory.
            ensureVersionValid();
            initPluginVersion();
            removeInvalidVersion();
            if(mInstallResult.step.compareTo(InstallStep.INSTALL_APK) < 0) {
                // Each stage sets its step before the work runs. A stage that throws therefore
                // fails with that step recorded, until handleInstallException resets it.
                mInstallResult.setStep(InstallStep.INSTALL_APK);
                installPluginApk();
                if(isPauseInstall(targetInstallStep, installCallback)) {
                    return;
                }
            }
            if(mInstallResult.step.compareTo(InstallStep.INSTALL_PACKAGE_INFO) < 0) {
                mInstallResult.setStep(InstallStep.INSTALL_PACKAGE_INFO);
                installPluginPackageInfo();
                if(isPauseInstall(targetInstallStep, installCallback))
                    return;
            }
            // The manifest parsing stage runs only for third-party plugins or plugins with dynamic
            // proxying turned on.
            if(isDynamicProxyEnable()) {
                Log.e(TAG, "this plugin support dynamic proxy.");
                if(mInstallResult.step.compareTo(InstallStep.INSTALL_LOADED_APK) < 0) {
                    mInstallResult.setStep(InstallStep.INSTALL_LOADED_APK);
                    installLoadedApk();
                    if(isPauseInstall(targetInstallStep, installCallback))
                        return;
                }
            }
            if(mInstallResult.step.compareTo(InstallStep.INSTALL_SO) < 0) {
                mInstallResult.setStep(InstallStep.INSTALL_SO);
                installPluginSoLib();
                if(isPauseInstall(targetInstallStep, installCallback)) {
                    return;
                }
            }
            if(mInstallResult.step.compareTo(InstallStep.INSTALL_DEX) < 0) {
                mInstallResult.setStep(InstallStep.INSTALL_DEX);
                installPluginDex();
                if(isPauseInstall(targetInstallStep, installCallback)) {
                    return;
                }
            }
            if(mInstallResult.step.compareTo(InstallStep.INSTALL_CONTEXT) < 0) {
                mInstallResult.setStep(InstallStep.INSTALL_CONTEXT);
                mPluginContext = installPluginContext();
                if(isPauseInstall(targetInstallStep, installCallback)) {
                    return;
                }
            }
        }catch(PluginException pluginException) {
            handleInstallException(pluginException, installCallback);
            return;
        }catch(Exception exception) {
            handleInstallException(new PluginException(-1000, exception), installCallback);
            return;
        }finally {
            // The lock is released on every exit, including the pause returns above. The
            // application stage below therefore runs unlocked.
            mInstallAndUpdateLock.unlock();
        }
        Runnable installRunnable = new Runnable() {
            public final void run() {
                try {
                    // Only this path sets STATE_INSTALLED. A plugin whose step already passed
                    // INSTALL_APPLICATION just moves to INSTALL_COMPLETE, and the callback is
                    // invoked with the result.
                    if(mInstallResult.step.compareTo(InstallStep.INSTALL_APPLICATION) < 0) {
                        mInstallResult.setStep(InstallStep.INSTALL_APPLICATION);
                        initApplication(mPluginContext);
                        mInstallState = STATE_INSTALLED;
                    }
                    mInstallResult.setStep(InstallStep.INSTALL_COMPLETE);
                    installCallback.onInstallResult(mInstallResult);
                }catch (PluginException exception) {
                    handleInstallException(exception, installCallback);
                }
            }
        };
        // With runSync the plugin Application is created on the caller's thread; otherwise it is
        // handed to AsyncExecutor and install returns before the callback fires.
        if(ExecutionConfig.runSync) {
            installRunnable.run();
        } else {
            AsyncExecutor.execute(installRunnable);
        }
    }

    public boolean isBundle() {
        return mPluginInfo.bundle;
    }

    public boolean isDynamicProxyEnable() {
        return mPluginInfo.thirdPlugin || mPluginInfo.dynamicProxy;
    }

    /**
     * True only for the base version with optStartUp set and no debug apk loaded. An updated
     * record version turns it off, so a plugin update then loads dex from the plugin apk.
     */
    public boolean isOptStartUp() {
        return isBaseVersion() && mPluginInfo.optStartUp && !mIsLoadDebugApk;
    }

    /**
     * A plugin counts as remote whenever localPath is null or empty, regardless of remotePath.
     */
    public boolean isRemotePlugin() {
        return TextUtils.isEmpty(mPluginInfo.localPath);
    }

    public boolean isThirdPlugin() {
        return mPluginInfo.thirdPlugin;
    }

    /**
     * Checks in order: the apk exists, its versionCode matches, the native libraries extract, and
     * the dex installs. On the first failure it removes the current plugin and returns that
     * check's code: -200, -203, -201 or -202.
     */
    public int prepare() {
        if(!preparePluginApk()) {
            removeCurrentPlugin();
            return -200;
        } else if(!preparePackageInfo()) {
            removeCurrentPlugin();
            return -203;
        } else if(!preparePluginSoLib()) {
            removeCurrentPlugin();
            return -201;
        } else if(!preparePluginDex()) {
            removeCurrentPlugin();
            return -202;
        } else {
            return PREPARE_SUCCESS;
        }
    }

    /**
     * The persisted version is the name of a file from PluginVersionStore. Resetting renames that
     * file to the base version, and it returns false when no such file exists.
     */
    public boolean resetVersion() {
        Application application = mBaseApplication;
        String pluginName = mPluginName;
        String value = mBaseVersion;
        File file = PluginVersionStore.getVersionFile(application, pluginName);
        if(file == null) {
            return false;
        }
        return file.renameTo(new File(file.getParent(), value));
    }

    /**
     * Renames the version file to the part before the first "-", or to "0" when the name has no
     * "-". A file named "9-3" becomes "9", and a file named "9" becomes "0".
     */
    public boolean revertVersion() {
        File file = PluginVersionStore.getVersionFile(mBaseApplication, mPluginName);
        if(file == null) {
            return false;
        }
        String[] fileNameList = file.getName().split("-");
        String version = fileNameList.length != 1 ?fileNameList[0] :"0";
        return file.renameTo(new File(file.getParent(), version));
    }

    /**
     * Refuses to update in debug mode, for bundle plugins, while an update is in progress, or
     * while an earlier update is still waiting to be installed; those cases return status -2 or
     * the pending result. Otherwise it ensures the apk under the lock and then runs LoadPluginTask
     * synchronously.
     */
    public synchronized UpdateResult update() {
        if(DebugMode.isEnabled()) {
            Logger.d(TAG, "is debug mode, forbid plugin update.");
            return new UpdateResult(mPluginName, -2);
        }
        if(isBundle()) {
            Logger.d(TAG, "is bundle, do not update.");
            return new UpdateResult(mPluginName, -2);
        }
        isThirdPlugin();
        if(mUpdateState == STATE_UPDATING) {
            Logger.d(TAG, "the plugin is updating.");
            return new UpdateResult(mPluginName, -2);
        }
        if(mUpdateState == STATE_UPDATED && mUpdateResult != null && mUpdateResult.readyToInstall) {
            Logger.d(TAG, "the plugin has update wait to install.");
            return mUpdateResult;
        }
        mInstallAndUpdateLock.lock();
        try {
            mUpdateState = STATE_UPDATING;
            ensureVersionValid();
            initPluginVersion();
            UpdateResult updateResult = null;
            // installPluginApk returns at once when the apk for the current record version already
            // exists, so here it fetches only a missing apk.
            installPluginApk();

            Application application = mBaseApplication;
            FutureTask<UpdateResult> loadPluginTask = new FutureTask<UpdateResult>(new PluginUtils.LoadPluginTask(this, application));
            loadPluginTask.run();
            updateResult = (UpdateResult)loadPluginTask.get();
            if(updateResult == null)
                throw new NullPointerException("update result is null.");
            mUpdateResult = updateResult;
            // An update counts as ready to install only when the current install is paused or
            // complete; mUpdateState becomes STATE_UPDATED only for status 1.
            updateResult.readyToInstall = mInstallState == STATE_INSTALL_PAUSE || mInstallState == STATE_INSTALLED;
            if(updateResult.status == 1)
                mUpdateState = STATE_UPDATED;
            else
                mUpdateState = STATE_WAIT_UPDATE;
            return updateResult;
         }catch(Exception e) {
            // Any failure, including a null result from the task, returns the state to
            // STATE_WAIT_UPDATE and reports status -1000 with the cause.
            mUpdateState = STATE_WAIT_UPDATE;
            return new UpdateResult(mPluginName, -1000, e);
         }finally {
            mInstallAndUpdateLock.unlock();
         }
    }

    /**
     * Changes only the in-memory record version, so every derived path moves to the new version;
     * PluginVersionStore is not written here.
     */
    public boolean upgradeVersion(String newVersion) {
        if(newVersion == null) {
            return false;
        }
        mRecordVersion = newVersion;
        return true;
    }

    /**
     * Receives the shared InstallResult on completion, pause or failure, possibly on an
     * AsyncExecutor thread when install runs asynchronously.
     */
    public static interface InstallCallback {
        public abstract void onInstallResult(InstallResult installResult);
    }
}
