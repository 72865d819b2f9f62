/*
 * Wraps an installable crash-catching plugin as one shared instance. startInstall asks the plugin
 * manager to install "wl_catchcrash". The inner listener then either records a success result and
 * takes the ICrashCatch from the plugin's Application, or passes the failure to
 * handleInstallFailure, which retries on the main thread after one second. Calls that need the
 * ICrashCatch before it exists are queued as DelayTask objects and run on a background task after
 * success. Game lifecycle events reach the ICrashCatch only once it is set and are dropped before
 * that.
 */
package app.gameplugin;

import android.app.Application;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.eldanex.storage.AsyncTask;
import com.sytarix.bridge.crashsdk.CrashCatchHandle;
import com.sytarix.bridge.crashsdk.ICrashCatch;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.entity.WLPluginInstallResult;
import com.sytarix.gamesdk.listener.WLPluginInstallListener;

import download.PluginInstallLogger;
import task.DelayTask;
import model.InstallResult;
import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportUtils;

import java.util.Collections;
import java.util.LinkedList;

public class CrashCatchPlugin implements PluginLifecycle {

    public static final String TAG = PluginLogTag.buildTag("CrashCatchPlugin");

    public Application application;

    /**
     * Fetched again from the manager on each install attempt; it supplies the version code and
     * name for results and the Application that is cast to CrashCatchHandle.
     */
    public AgilePlugin pluginV2; // 该插件代理
    public String channel;

    /**
     * Null until a successful install; onInitSuccess sets it only while it is still null, so a
     * later success keeps the first instance.
     */
    public ICrashCatch crashCatch;

    /**
     * Incremented by each startInstall call that passes its guards, so it numbers the current
     * attempt; handleInstallFailure compares it with 3.
     */
    public int installCount = 0;//安装次数

    public int pluginBaseVersionCode = -1;

    /**
     * Once non-null, startInstall returns at once, so a recorded success is never installed again.
     */
    public WLPluginInstallResult installResult; // 安装成功
    public WLPluginInstallResult failResult; // 安装失败

    /**
     * Set by startInstall and cleared on success and on each failure; while it is true, further
     * startInstall calls return without installing.
     */
    public boolean initializing = false; // 是否正在安装插件
    public PluginInitListener initCallback;

    public boolean pluginReady = false;

    public boolean cacheFlag = false;

    public boolean busy = false;

    public boolean enabled = true;

    public boolean initCalled = false;

    public boolean inMainProcess = false;

    public boolean autoStart = true;


    public AgilePluginManager pluginIManager = AgilePluginManager.instance();

    /**
     * The list is also its own lock, shared by addDelayTask and runDelayTasks.
     */
    public LinkedList<DelayTask> delayTasks = new LinkedList<>();

    /**
     * The holder class is initialized only when getInstance first touches it, and Java runs class
     * initialization once, so every caller gets the same instance.
     */
    public static final class SingletonHolder {

        public static final CrashCatchPlugin instance = new CrashCatchPlugin();

        public static CrashCatchPlugin getInstance() {
            return instance;
        }
    }

    public static final CrashCatchPlugin getInstance() {
        return SingletonHolder.getInstance();
    }

    public CrashCatchPlugin() {
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static getters and setters let the inner listener and the task classes reach the
     * fields; each setter returns the value it just stored.
     */
    public static int getInstallCount(CrashCatchPlugin plugin) {
        return plugin.installCount;
    }

    public static int getPluginBaseVersionCode(CrashCatchPlugin plugin) {
        return plugin.pluginBaseVersionCode;
    }

    public static WLPluginInstallResult getInstallResult(CrashCatchPlugin plugin) {
        return plugin.installResult;
    }

    /**
     * Always returns false, the value just written.
     */
    public static boolean resetInitializing(CrashCatchPlugin plugin) {
        plugin.initializing = false;
        return plugin.initializing;
    }

    public static int setPluginBaseVersionCode(CrashCatchPlugin plugin, int pluginBaseVersionCode) {
        plugin.pluginBaseVersionCode = pluginBaseVersionCode;
        return plugin.pluginBaseVersionCode;
    }

    public static WLPluginInstallResult setInstallResult(CrashCatchPlugin plugin, WLPluginInstallResult result) {
        plugin.installResult = result;
        return plugin.installResult;
    }

    public static ICrashCatch setCrashCatch(CrashCatchPlugin plugin, ICrashCatch render) {
        plugin.crashCatch = render;
        return plugin.crashCatch;
    }

    public static com.calbetra.agileplugin.AgilePlugin getAgilePlugin(CrashCatchPlugin plugin) {
        return plugin.pluginV2;
    }

    public static ICrashCatch getCrashCatch(CrashCatchPlugin plugin) {
        return plugin.crashCatch;
    }

    public static String getChannel(CrashCatchPlugin plugin) {
        return plugin.channel;
    }

    public static Application getApplication2(CrashCatchPlugin plugin) {
        return plugin.application;
    }

    /**
     * Each lifecycle forwarder does nothing while crashCatch is null, i.e. before a successful
     * install; these events are not queued for later.
     */
    @Override
    public final void onGameStart() {
        if (crashCatch != null) {
            crashCatch.callGameStart();
        }
    }

    @Override
    public final void onGameResume() {
        if (crashCatch != null) {
            crashCatch.callGameResume();
        }
    }

    @Override
    public final void onGamePause() {
        if (crashCatch != null) {
            crashCatch.callGamePause();
        }
    }

    @Override
    public final void onGameExit(boolean isForceFully) {
        if (crashCatch != null) {
            crashCatch.callGameExit(isForceFully);
        }
    }

    public final void notifyNodeEnd() {
        if (crashCatch != null) {
            crashCatch.callGetNodeEnd();
        }
    }

    /**
     * Stamps the attempt number on the result and decides between retry and giving up. The count
     * is raised before each attempt, so failures of attempts 1, 2 and 3 are reported with code 121
     * and retried, while the failure of attempt 4 (count 4 > 3) is final and reported with the
     * result's own code.
     */
    public final void handleInstallFailure(final WLPluginInstallResult installResult, final WLPluginInstallListener installListener) {
        installResult.installCount = installCount;
        // Must be cleared before the retry runs, or the retried startInstall would hit the "please
        // wait" guard and return without installing.
        initializing = false;
        if (installCount <= 3) {
            Log.v(TAG, "" + Thread.currentThread().getName() + " install fail will retry,current install count=" + installCount);
            ReportUtils.reportPluginInstallResultDetailed(application, 121, installResult, false);
            // The retry runs on the main thread 1000 ms later and passes the same listener on.
            ReportUtils.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    startInstall(installListener);
                }
            }, 1000L);
        } else {
            Log.w(TAG, "" + Thread.currentThread().getName() + " install fail,already install count=" + installCount + " max install count=3");
            // startInstall checks only installResult and initializing, not failResult, so a later
            // explicit startInstall call still starts a fresh attempt.
            failResult = installResult;
            ReportUtils.reportPluginInstallResultDetailed(application, installResult.installResultCode, installResult, false);
        }
    }

    /**
     * Starts one install attempt unless a success is already recorded or an attempt is in
     * progress. The outcome arrives through initCallback, or through the catch below if install
     * throws.
     */
    public final void startInstall(WLPluginInstallListener installListener) {
        if (installResult != null) {
            Log.i(TAG, "initPlugin already done！");
            return;
        }
        if (initializing) {
            Log.w(TAG, "initPlugin ing...,please wait");
            return;
        }
        initializing = true;
        // Raised before installing, so a failure handled for this attempt sees its own number,
        // e.g. 1 on the first call.
        installCount = installCount + 1;
        Log.v(TAG, "start install GamePlugin,current install count=" + installCount);

        pluginV2 = pluginIManager.getPlugin("wl_catchcrash");

        // Created only once and reused; each attempt points it at the listener passed to this
        // call, so results go to the current caller.
        if (initCallback == null) {
            initCallback = new PluginInitListener(installListener);
        } else {
            initCallback.installListener = installListener;
        }

        try {
            // A throw from install is turned into a result with code 120 and error code -1 and
            // goes through the same retry logic as a reported failure.
            pluginIManager.install("wl_catchcrash", initCallback, null);
        } catch (Throwable e) {
            e.printStackTrace();
            WLPluginInstallResult errorResult = new WLPluginInstallResult(pluginV2.getPluginName());
            errorResult.repeatCount = 0;
            errorResult.installResultCode = 120;
            errorResult.currentVersion = pluginV2.getVersionCode();
            errorResult.errorCode = -1;
            errorResult.channel = channel;
            errorResult.extraMsg = "CatchPlugin首次安装出错：" + DeviceUtils2.getStackTrace(e);
            handleInstallFailure(errorResult, installListener);
        }
    }

    /**
     * 任务放入延迟任务队列，等待初始化完成后执行
     *
     * @param task 延迟任务
     */
    public final void addDelayTask(DelayTask task) {
        if (delayTasks == null) {
            delayTasks = new LinkedList<>();
        }
        Log.i(TAG, "off to task:" + task.getName());
        // Synchronizes with runDelayTasks, so a task offered while the queue is running waits
        // until the whole queue has run.
        synchronized (delayTasks) {
            delayTasks.offer(task);
        }
    }

    /**
     * Sorts the queue in place by DelayTask's own ordering and then polls and runs tasks until the
     * list is empty, all while holding the list's lock. Null entries are skipped.
     */
    public static void runDelayTasks(CrashCatchPlugin plugin) {
        Logger.info(TAG, "delayTaskList size：" + plugin.delayTasks.size());
        synchronized (plugin.delayTasks) {
            Collections.sort(plugin.delayTasks);//优先级队列
            while (!plugin.delayTasks.isEmpty()) {
                DelayTask task = plugin.delayTasks.poll();
                if (task != null) {
                    Logger.info(TAG, "run task ：" + task.getName());
                    task.run();
                }
            }
        }
    }

    /**
     * Gives the inner listener a static route to handleInstallFailure.
     */
    public static void dispatchInstallFailure(CrashCatchPlugin plugin, WLPluginInstallResult result, WLPluginInstallListener listener) {
        plugin.handleInstallFailure(result, listener);
    }

    /**
     * Receives the outcome of each install attempt; startInstall replaces installListener before
     * every attempt, so both outcomes are passed to the most recent caller's listener.
     */
    public final class PluginInitListener extends PluginInstallLogger {

        public WLPluginInstallListener installListener;

        public PluginInitListener(WLPluginInstallListener installListener) {
            this.installListener = installListener;
        }

        @Override
        public final void onInitFailure(InstallResult result) {
            super.onInitFailure(result);
            WLPluginInstallResult errorResult = DeviceUtils2.toInstallResult(result);
            errorResult.installResultCode = 120;
            errorResult.currentVersion = getAgilePlugin(CrashCatchPlugin.this).getVersionCode();
            errorResult.errorCode = result.errorCode;
            errorResult.channel = getChannel(CrashCatchPlugin.this);
            errorResult.extraMsg = DeviceUtils2.toJsonSafe(result);
            dispatchInstallFailure(CrashCatchPlugin.this, errorResult, installListener);
        }

        @Override
        public final void onInitSuccess(InstallResult result) {
            super.onInitSuccess(result);
            resetInitializing(CrashCatchPlugin.this);

            try {
                Application app = getAgilePlugin(CrashCatchPlugin.this).getApplication();
                Log.i(getTag(), "pluginApplication---->" + app);
                // If the plugin's Application is not a CrashCatchHandle, the cast throws and
                // control passes to the catch below.
                CrashCatchHandle crashCatchHandle = (CrashCatchHandle) app;
                if (getCrashCatch(CrashCatchPlugin.this) == null) {
                    setCrashCatch(CrashCatchPlugin.this, crashCatchHandle.getCrashCatch());
                }

                final String logTag = "------contanierSdkVersion------";
                Log.v(getTag(), logTag);
                WLCGGameService.getInstance().getSDKVersion();
                WLCGGameService.getInstance().getSDKVersionCode();


                setPluginBaseVersionCode(CrashCatchPlugin.this, crashCatchHandle.getPluginBaseVersionCode());
                String pluginVersionName = crashCatchHandle.getPluginVersion();
                String versionCode = getAgilePlugin(CrashCatchPlugin.this).getVersionCode();
                String versionName = getAgilePlugin(CrashCatchPlugin.this).getVersionName();
                Log.d(getTag(), "------CrashPluginVersion------>" + "pluginBaseVersionCode=" + getPluginBaseVersionCode(CrashCatchPlugin.this) + ",pluginVersionName=" + pluginVersionName + ",versionName=" + versionName + ",versionCode=" + versionCode);

                // If the handle gave no ICrashCatch, these calls throw and the attempt is treated
                // as failed.
                String crashCatchVerName = getCrashCatch(CrashCatchPlugin.this).getCrashCatchSDKVersion();
                String crashCatchVerCode = getCrashCatch(CrashCatchPlugin.this).getCrashCatchSDKVersionCode();
                String evdaToVersion = getCrashCatch(CrashCatchPlugin.this).getEvdaToVersion();
                Log.d(getTag(), "------CrashCatchVersion------>" + "crashCatchVerName=" + crashCatchVerName + ",crashCatchVerCode=" + crashCatchVerCode + ",evdaToVersion=" + evdaToVersion);
                // From this line on, installResult is set, so if a later step throws, the retry
                // that handleInstallFailure schedules returns at startInstall's installResult
                // guard.
                setInstallResult(CrashCatchPlugin.this, DeviceUtils2.toInstallResult(result));
                getInstallResult(CrashCatchPlugin.this).installResultCode = 110;
                getInstallResult(CrashCatchPlugin.this).currentVersion = getAgilePlugin(CrashCatchPlugin.this).getVersionCode();
                getInstallResult(CrashCatchPlugin.this).extraMsg = "install success！";
                getInstallResult(CrashCatchPlugin.this).channel = getChannel(CrashCatchPlugin.this);
                getInstallResult(CrashCatchPlugin.this).installCount = getInstallCount(CrashCatchPlugin.this);
                ReportUtils.reportPluginInstallResultDetailed(getApplication2(CrashCatchPlugin.this), getInstallResult(CrashCatchPlugin.this).installResultCode, getInstallResult(CrashCatchPlugin.this), false);

                // Queued tasks run only now, after crashCatch and installResult are set, and off
                // the calling thread through AsyncTask.run.
                AsyncTask.run(new Runnable() {
                    @Override
                    public void run() {
                        runDelayTasks(CrashCatchPlugin.this);
                    }
                }, 101);

            } catch (Exception e) {
                String crashStack = DeviceUtils2.getStackTrace(e);
                Log.e(getTag(), "installsuccess but has exception：" + crashStack);
                WLPluginInstallResult errorResult = new WLPluginInstallResult("wl_catchcrash");
                errorResult.installResultCode = 120;
                errorResult.currentVersion = getAgilePlugin(CrashCatchPlugin.this).getVersionCode();
                errorResult.errorCode = -1020;
                errorResult.channel = getChannel(CrashCatchPlugin.this);
                errorResult.extraMsg = "install fail: " + crashStack;
                dispatchInstallFailure(CrashCatchPlugin.this, errorResult, installListener);
            }
        }
    }
}
