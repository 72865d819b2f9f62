/*
 * Keeps a set of debug switches in one shared instance and passes debug toggles on to other SDK
 * singletons. The instance is reached through getInstance, which reads the static field of
 * InstanceHolder, and it stores plain flags and strings behind getters and setters. The crash
 * toggles apply a setting straight to CrashCatchPlugin's crash catcher when one is present. When
 * none is present, they queue a named task on the plugin instead. The logger, storage, HTTP and
 * work scheduling calls forward their arguments unchanged to their own singletons.
 */
package com.sytarix.gamesdk.utils;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;

import com.eldanex.storage.WLStorageFactory;
import com.sytarix.bridge.crashsdk.ICrashCatch;
import com.sytarix.gamesdk.entity.WorkerEntity;
import com.sytarix.http.HttpRequestFactory;

import app.gameplugin.CrashCatchPlugin;
import app.gameplugin.SetCacheCrashFileTask;
import app.gameplugin.SetDebugModeTask;
import app.gameplugin.SetForceOpenTask;

import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;

import app.worker.SdkWorkManager;

import protocol.PluginUpdater;
import protocol.ServiceLocator;

import versionlist.PluginVersionListLocalJsonImpl;

/**
 * 只用于调试
 *
 * @deprecated
 */
@Deprecated
public class WLCGSdkSingleTest {

    private static final String TAG = PluginLogTag.buildTag("SingleTest");

    //是否打开SDK重要日志的开关
    private boolean openImportantLog = false;

    //是否是测试url协议的模式，设置为true可以进入测试模式
    private boolean urlProtocolTest = false;

    //是否需要删除临时文件
    private boolean delTempFile = true;

    //灰度更新测试用的domain
    private String grayUpdateDomain;

    //插件更新检测那边的回调
    private boolean reportPluginUpdateCheckProgressEvent = false;

    //测试租户key
    private String testTenantKey;

    public boolean isOpenImportantLog() {
        return openImportantLog;
    }

    public void setOpenImportantLog(boolean openImportantLog) {
        this.openImportantLog = openImportantLog;
    }

    public boolean isUrlProtocolTest() {
        return urlProtocolTest;
    }

    public void setUrlProtocolTest(boolean urlProtocolTest) {
        this.urlProtocolTest = urlProtocolTest;
    }

    public boolean isDelTempFile() {
        return delTempFile;
    }

    public void setDelTempFile(boolean delTempFile) {
        this.delTempFile = delTempFile;
    }

    public String getGrayUpdateDomain() {
        // An unset domain reads as an empty string rather than null, so callers never receive null
        // here.
        return grayUpdateDomain == null ? "" : grayUpdateDomain;
    }

    public void setGrayUpdateDomain(String grayUpdateDomain) {
        this.grayUpdateDomain = grayUpdateDomain;
    }

    public boolean isReportPluginUpdateCheckProgressEvent() {
        return reportPluginUpdateCheckProgressEvent;
    }

    public void setReportPluginUpdateCheckProgressEvent(boolean reportPluginUpdateCheckProgressEvent) {
        this.reportPluginUpdateCheckProgressEvent = reportPluginUpdateCheckProgressEvent;
    }

    public String getTestTenantKey() {
        // Same null-to-empty rule as getGrayUpdateDomain: an unset tenant key reads as an empty
        // string.
        return testTenantKey == null ? "" : testTenantKey;
    }

    public void setTestTenantKey(String testTenantKey) {
        this.testTenantKey = testTenantKey;
    }

    public void openSdkLog(boolean open) {
        // Switches the shared Logger on or off for all code that logs through it, not just this
        // class.
        Logger.setEnabled(open);
    }

    public void openCrashSdkForceOpen(boolean open) {
        CrashCatchPlugin plugin = CrashCatchPlugin.getInstance();
        // The plugin's crashCatch field picks the path: when it is set, the setting is applied at
        // once and the method returns, so a delayed task is queued only when it is null.
        ICrashCatch crashCatch = plugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setForceOpen(open);
            return;
        }
        // 崩溃 SDK 还未就绪时，先把调用交给插件暂存
        plugin.addDelayTask(new SetForceOpenTask(plugin, "setForceOpen", open));
    }

    /**
     * 设置测试用的插件版本列表
     */
    public void setTestPluginVersionList(String json) {
        // A JSON list can only be injected when the registered PluginUpdater is the local-JSON
        // implementation; any other implementation, or no registered service, only logs a warning
        // or error and discards the json.
        PluginUpdater api = ServiceLocator.getService(PluginUpdater.class);
        if (api != null) {
            if (api instanceof PluginVersionListLocalJsonImpl) {
                PluginVersionListLocalJsonImpl impl = (PluginVersionListLocalJsonImpl) api;
                Logger.info(impl.tag, "setTestPluginVersionList");
                Logger.logWithLevel(impl.tag, json);
                // Overwrites the implementation's stored list directly, replacing any list set
                // earlier; the JSON is logged first so the injected content shows in the log.
                impl.versionListJson = json;
            } else {
                Log.w(TAG, "WLCGPluginVersionListRequestProtocol is not PluginVersionListLocalJsonImpl");
            }
        } else {
            Log.e(TAG, "WLCGPluginVersionListRequestProtocol is null");
        }
    }

    public void openCacheCrashFile(boolean openCacheCrashFile) {
        CrashCatchPlugin plugin = CrashCatchPlugin.getInstance();
        ICrashCatch crashCatch = plugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setCacheCrashFile(openCacheCrashFile);
            return;
        }
        // Same fallback as openCrashSdkForceOpen: with no crash catcher yet, the value travels in
        // a queued task under the name "setCacheCrashFile".
        plugin.addDelayTask(new SetCacheCrashFileTask(plugin, "setCacheCrashFile", openCacheCrashFile));
    }

    public void openCrashSdkDebugMode(boolean debugMode) {
        CrashCatchPlugin plugin = CrashCatchPlugin.getInstance();
        ICrashCatch crashCatch = plugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setDebugMode(debugMode);
            return;
        }
        // Queued under "setDebugMode" when the crash catcher is still null, mirroring the other
        // two crash toggles.
        plugin.addDelayTask(new SetDebugModeTask(plugin, "setDebugMode", debugMode));
    }

    public void openStorageDebugMode(boolean debugMode) {
        WLStorageFactory.getInstance().setDebugMode(debugMode);
    }

    public void openHttpDebugMode(boolean debugMode) {
        HttpRequestFactory.getInstance().setDebugMode(debugMode);
    }

    /**
     * 后台任务调用
     */
    public void enqueueUniqueWorker(Context context,
                                    String uniqueWorkName,
                                    ExistingWorkPolicy existingWorkPolicy,
                                    WorkerEntity workerEntity,
                                    Class<? extends ListenableWorker> workerClass) {
        // No checks are made here; the unique name and existing-work policy go to SdkWorkManager
        // as given.
        SdkWorkManager.getInstance().enqueueUniqueWorker(context, uniqueWorkName, existingWorkPolicy, workerEntity, workerClass);
    }

    public void enqueueWorker(Context context, WorkerEntity workerEntity,
                              Class<? extends ListenableWorker> workerClass) {
        SdkWorkManager.getInstance().enqueueWorker(context, workerEntity, workerClass);
    }

    public static WLCGSdkSingleTest getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Private, so the single instance held by InstanceHolder is the only one that can exist.
     */
    private WLCGSdkSingleTest() {
    }

    public static final class InstanceHolder {
        /**
         * The JVM creates this once, when InstanceHolder is first initialized, and concurrent
         * first callers all see the same object.
         */
        public static final WLCGSdkSingleTest instance = new WLCGSdkSingleTest();

        public static WLCGSdkSingleTest getInstance() {
            return instance;
        }

    }
}
