/*
 * Installs one plugin through AgilePluginManager, keeps the game object it exposes, and runs
 * plugin updates once that object is ready. initPlugin starts an install whose outcome arrives in
 * InitListener. Success stores the game object, the base version and a result with code 110. Each
 * failure goes to retryOrFailInstall, which posts another initPlugin a second later until the
 * fourth attempt fails and is kept in failedInstallResult. updatePlugin runs updatePluginReal at
 * once when checkGamePlugin passes and otherwise queues it through offerTask, while the
 * initializing and updating flags stop overlapping installs and updates.
 */
package app.gameplugin;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.sytarix.bridge.WLCGGame;
import com.sytarix.bridge.WLCGGameHandle;
import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.bridge.listener.WLCGResultListener;
import com.sytarix.gamesdk.WLCGGameService;
import com.sytarix.gamesdk.constants.WLEventConstants;
import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.gamesdk.entity.WLApplyPatchInfo;
import com.sytarix.gamesdk.entity.WLPluginInstallResult;
import com.sytarix.gamesdk.entity.WLUpdateBase;
import com.sytarix.gamesdk.entity._enum.PluginUpdateTypeEnum;
import com.sytarix.gamesdk.listener.WLPluginInstallListener;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;
import com.sytarix.gamesdk.update.PluginUpdater;

import protocol.PluginUpdateActionProtocol;
import protocol.ServiceLocator;

import download.PluginInstallLogger;
import download.ResultListenerProxy;
import download.WholeUpdateFallback;

import task.DelayTask;

import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportUtils;

import path.PathManager;

import res.R;

import model.InstallResult;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class GamePluginManager implements PluginLifecycle {
    /**
     * Log tags, each built by PluginLogTag.buildTag from a topic word; the static tag getters near
     * the end of the class hand them to the other classes in this package.
     */
    public static final String GAME_PLUGIN_TAG = PluginLogTag.buildTag("GamePlugin");
    public static final String INIT_TAG = PluginLogTag.buildTag("init");
    public static final String INIT_PLUGIN_TAG = PluginLogTag.buildTag("initPlugin");
    public static final String UPDATE_TAG = PluginLogTag.buildTag("updatePlugin");
    public static final String VERSION_TAG = PluginLogTag.buildTag("version");
    public static final String DELAY_TASK_TAG = PluginLogTag.buildTag("delayTask");
    public static final String INSTALL_FAIL_TAG = PluginLogTag.buildTag("installFail");
    public static final String CHECK_TAG = PluginLogTag.buildTag("check");
    public static final String EXCEPTION_TAG = PluginLogTag.buildTag("exception");
    public static final String REFLECT_TAG = PluginLogTag.buildTag("reflect");

    public AgilePluginManager pluginManager;
    /**
     * Looked up by plugin name on every initPlugin call, retries included; its name and version
     * code fill install results and the plugin file path.
     */
    public AgilePlugin agilePlugin;
    public Application hostApplication;
    /**
     * Game object taken from the plugin's Application; it is set only in
     * InitListener.onInitSuccess and only while still null, and checkGamePlugin treats a non-null
     * value as installed.
     */
    public WLCGGame gameImpl;
    /**
     * Work deferred while the install is pending; offerTask adds to it, and clearTasksAndListeners
     * and failPendingListeners empty it.
     */
    public LinkedList<DelayTask> pendingTasks = new LinkedList<>();
    /**
     * Listeners keyed by task name; failPendingListeners locks on this map while it fails and
     * removes every entry.
     */
    public HashMap<String, Object> pendingListeners = new HashMap<>();
    /**
     * Set only after a successful install; once non-null, initPlugin replays it to the caller
     * instead of installing again.
     */
    public WLPluginInstallResult installResult;
    /**
     * Set only when retryOrFailInstall gives up; from then on isPendingInstall is false and
     * checkGamePlugin reports this result's code.
     */
    public WLPluginInstallResult failedInstallResult;
    /**
     * Counts initPlugin attempts that got past the guards, scheduled retries included; nothing in
     * this class resets it, and retryOrFailInstall stops retrying once it exceeds 3.
     */
    public int installCount = 0;
    /**
     * True from the start of an install attempt until success, a failure or a throw clears it; it
     * blocks overlapping initPlugin calls.
     */
    public boolean initializing = false;
    /**
     * True while updatePluginReal has an update in flight; cleared through clearUpdating when
     * PatchApplyCallback receives the result.
     */
    public boolean updating = false;
    /**
     * Fallback tenant key for updates whose own key is empty, and the channel recorded in install
     * results.
     */
    public String channelId;
    public boolean inMainProcess = false;
    public boolean initCalled = false;
    public boolean autoStart = true;
    public boolean autoUpdateRequested = false;
    public boolean verbose = false;
    /**
     * Stays -1 until a successful install copies the plugin's base version code; the reset branch
     * of UpdateDecisionCallback uses it as the target version.
     */
    public int baseVersionCode = -1;
    public InitListener initListener;

    public GamePluginManager() {
        pluginManager = AgilePluginManager.instance();
    }

    /**
     * Holder idiom: the JVM initializes this nested class once, under its own lock, on the first
     * getInstance call, and that is when the single instance is created.
     */
    public static final class InstanceHolder {
        public static final GamePluginManager INSTANCE = new GamePluginManager();

        public static GamePluginManager getInstance() {
            return GamePluginManager.InstanceHolder.INSTANCE;
        }
    }

    public static final GamePluginManager getInstance() {
        return GamePluginManager.InstanceHolder.getInstance();
    }

    /**
     * Delivers an install result to the listener and does nothing when either argument is null.
     * The listener receives the value of cloneOne rather than the stored object. Any exception the
     * listener throws is caught and logged, labelled installSuccess for code 110 and installFail
     * otherwise, so it does not propagate to the caller.
     */
    public static void notifyInstallResult(WLPluginInstallResult installResult, WLPluginInstallListener listener) {
        if (installResult == null) {
            Log.w(CHECK_TAG, "pluginInstallCallback installResult is null!!!");
            return;
        }
        if (listener == null) {
            Log.w(CHECK_TAG, "pluginInstallCallback listener is null!!!");
            return;
        }
        try {
            listener.installPluginResult(installResult.cloneOne());
        } catch (final Exception e) {
            String installMsg = installResult.installResultCode == 110 ? "installSuccess" : "installFail";
            Log.e(EXCEPTION_TAG, installMsg + " and installPluginResult has exception：" + DeviceUtils2.getStackTrace(e));
        }
    }

    /**
     * Starts the plugin install unless one has finished or is still running. A finished install is
     * re-reported and replayed to this listener. A call made while an attempt runs returns without
     * notifying its listener. If install itself throws, the failure takes the same retry path as a
     * failure reported through InitListener.
     */
    public void initPlugin(final WLPluginInstallListener listener) {
        if (installResult != null) {
            Log.i(INIT_PLUGIN_TAG, "initPlugin already done！");
            ReportUtils.reportPluginInstallResult(hostApplication, installResult.installResultCode, installResult);
            notifyInstallResult(installResult, listener);
            return;
        }
        if (initializing) {
            Log.w(INIT_PLUGIN_TAG, "initPlugin ing...,please wait");
            return;
        }
        initializing = true;
        // Counted before install, so the first attempt runs with 1 and retryOrFailInstall sees 1,
        // 2, 3 and then 4, where it stops retrying.
        installCount++;
        Log.v(INIT_TAG, "start install GamePlugin,current install count=" + installCount);
        agilePlugin = pluginManager.getPlugin("com.sytarix.hotfix.sdk");
        // initListener is created once and reused; each attempt points it at the listener
        // passed to this call, so results go to the current caller.
        if (initListener == null) {
            initListener = new InitListener(listener);
        } else {
            initListener.installListener = listener;
        }
        try {
            pluginManager.install("com.sytarix.hotfix.sdk", initListener, null);
        } catch (final Throwable t) {
            t.printStackTrace();
            // installResultCode 120 is what every failure path in this class sends to
            // retryOrFailInstall; errorCode -1 marks a throw from install itself, as opposed to
            // the install's own code in onInitFailure or -1020 in onInitSuccess.
            WLPluginInstallResult installResult = new WLPluginInstallResult(agilePlugin.getPluginName());
            installResult.repeatCount = 0;
            installResult.installResultCode = 120;
            installResult.currentVersion = agilePlugin.getVersionCode();
            installResult.errorCode = -1;
            installResult.channel = channelId;
            installResult.extraMsg = "GamePlugin首次安装出错：" + DeviceUtils2.getStackTrace(t);
            retryOrFailInstall(installResult, listener);
        }
    }

    /**
     * Queues work to run after the install, but only while isPendingInstall holds; otherwise the
     * task is only logged and not kept. A null pendingTasks list is recreated before the offer.
     */
    public void offerTask(DelayTask delayTask) {
        if (delayTask == null) {
            Log.w(DELAY_TASK_TAG, "TaskRunnable is Null");
            return;
        }
        if (isPendingInstall()) {
            if (pendingTasks == null) {
                pendingTasks = new LinkedList<>();
            }
            Log.i(DELAY_TASK_TAG, "off to task:" + delayTask.getName());
            pendingTasks.offer(delayTask);
        } else {
            Logger.verbose(DELAY_TASK_TAG, "install plugin fail or cannot offer," + "[" + delayTask.getName() + "]" + "didnot offer2Task");
        }
    }

    /**
     * Entry point for an update, which checkUpdateEnv may reject first with the listener in hand.
     * When the plugin is ready the update runs now. Otherwise it is wrapped in a DelayTask named
     * updatePlugin and given to offerTask, which keeps it only while the install is still pending.
     */
    public void updatePlugin(final WLUpdateBase update, final WLPluginUpdateListener listener, WholeUpdateFallback wholeUpdateFallback) {
        if (!WLCGGameService.getInstance().checkUpdateEnv(update, listener)) {
            return;
        }
        // Passing null means problems found by checkGamePlugin are logged and reported but no
        // listener is called back from here.
        if (checkGamePlugin(null)) {
            updatePluginReal(update, listener, wholeUpdateFallback);
        } else {
            offerTask(new DelayTask("updatePlugin", -100) {
                @Override
                public final void execute() {
                    updatePluginReal(update, listener, wholeUpdateFallback);
                }
            });
        }
    }

    /**
     * Answers whether the game object is usable and tells listener through notifyError when it is
     * not. It returns true only when gameImpl is set and the plugin Application exists. With no
     * game object: if init was never called the error is CODE_NOT_CALL_SDKINIT, outside the main
     * process nothing is reported, and in the main process a running install only logs while a
     * final failure reports its installResultCode.
     */
    public boolean checkGamePlugin(Object listener) {
        if (gameImpl != null) {
            if (agilePlugin.getApplication() == null) {
                Log.e(GAME_PLUGIN_TAG, "--checkGamePlugin--" + "GamePluginImpl is not null,but GamePlugin.getApplication() is null！！！");
                notifyError(listener, WLEventConstants.CODE_GAMEPLUGIN_APPLICATION_ISNULL, "GamePluginImpl is not null,but GamePlugin.getApplication() is null！！！");
                ReportUtils.sendPluginActionToServer(hostApplication, WLEventConstants.CODE_GAMEPLUGIN_APPLICATION_ISNULL, "", "GamePluginImpl is not null,but GamePlugin.getApplication() is null！！！");
                return false;
            }
            return true;
        } else {
            if (!initCalled) {
                Log.e(INIT_TAG, "未调用sdk的init进行插件的初始化");
                notifyError(listener, WLEventConstants.CODE_NOT_CALL_SDKINIT, "未调用sdk的init进行插件的初始化");
            } else {
                //调用了init
                if (inMainProcess) {
                    Logger.warn(CHECK_TAG, "WLCGGame is null ,is install plugin success？" + ":" + (failedInstallResult != null));
                    if (initializing) {
                        Log.w(CHECK_TAG, "initPlugin ing...,please wait");
                    } else {
                        if (failedInstallResult != null) {
                            Log.e(CHECK_TAG, "initPlugin fail...!");
                            // The text comes from the wl_plugin_install_fail resource formatted
                            // with the failure's errorCode, while the listener gets
                            // installResultCode as its code.
                            String msg = hostApplication.getString(R.string.wl_plugin_install_fail, failedInstallResult.errorCode);
                            notifyError(listener, failedInstallResult.installResultCode, msg);
                        }
                    }
                } else {
                    Log.v(CHECK_TAG, "current process cannot init plugin... so do nothing");
                }
            }
        }
        return false;
    }

    /**
     * Routes an error to whichever listener type is given: ResultListenerProxy and
     * WLCGResultListener get error(code, msg), and WLCGGameListener gets startGameError with an
     * empty middle argument. Null or any other type is ignored. The ResultListenerProxy check
     * comes first, so it wins for an object that implements more than one of these types.
     */
    public static void notifyError(final Object listener, final int errorCode, final String msg) {
        if (listener != null) {
            if (listener instanceof ResultListenerProxy) {
                ((ResultListenerProxy) listener).error(errorCode, msg);
            } else if (listener instanceof WLCGResultListener) {
                ((WLCGResultListener) listener).error(errorCode, msg);
            } else if (listener instanceof WLCGGameListener) {
                ((WLCGGameListener) listener).startGameError(errorCode, "", msg);
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void clearTasksAndListeners(boolean isCallTaskAndListeners) {
        // Both collections are emptied without running the tasks or calling the listeners.
        pendingTasks.clear();
        pendingListeners.clear();
    }

    /*
     * 获取游戏插件SDK版本信息
     */
    public String getGamePluginSdkVersion() {
        String gamePluginSDKVersion = "";
        // With the game object loaded, its own SDK version is returned. Otherwise the version is
        // read from the plugin file on disk, which needs hostApplication and agilePlugin.
        if (gameImpl != null) {
            gamePluginSDKVersion = gameImpl.getSDKVersion();
            Log.v(VERSION_TAG, "gamePluginSDKVersion2:" + gamePluginSDKVersion);
            return gamePluginSDKVersion;
        } else {
            if (hostApplication == null) {
                Log.e(VERSION_TAG, "need init() First!");
                // A missing hostApplication and any failure reading the file both surface as
                // IllegalStateException; getSdkVersionSafe turns either into an empty string.
                throw new IllegalStateException("mHostApplication is null , need init() First!");
            }
            try {
                Logger.info(VERSION_TAG, "getGamePluginSDKVersion2 by WLUtils.getPluginFileVersion!");
                PathManager pathManager = PathManager.getInstance(hostApplication);
                // PathManager derives the file path from agilePlugin's name and version code.
                String apkPath = pathManager.getPluginFilePath(agilePlugin.getPluginName(), agilePlugin.getVersionCode());
                gamePluginSDKVersion = DeviceUtils2.getPluginVersion2(hostApplication, new File(apkPath));
                Log.v(VERSION_TAG, "gamePluginSDKVersion2:" + gamePluginSDKVersion);
            } catch (Exception e) {
                String msg = DeviceUtils2.getStackTrace(e);
                Log.e(EXCEPTION_TAG, "getPluginFileVersion fail:" + msg);
                throw new IllegalStateException("getPluginFileVersion fail:" + msg);
            }
        }
        return gamePluginSDKVersion;
    }

    /**
     * Parses the plugin's version code from its string form and returns -1 when no plugin has been
     * looked up or the string is not a whole number; for example "15" gives 15 and "1.5" gives -1.
     * UpdateDecisionCallback uses it as the version before an update.
     */
    public int getPluginVersionCode() {
        int versionCode = -1;
        if (agilePlugin != null) {
            try {
                versionCode = Integer.parseInt(agilePlugin.getVersionCode());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(VERSION_TAG, "please init() first!");
        }
        Log.v(VERSION_TAG, "gamePluginVersionCode:" + versionCode);
        return versionCode;
    }

    public int getBaseVersionCode() {
        Log.v(VERSION_TAG, "gamePluginBaseVersionCode:" + baseVersionCode);
        return baseVersionCode;
    }

    /**
     * True while an install may still succeed: init was called, this is the main process and no
     * final failure is stored. It also stays true after a successful install, since success leaves
     * these fields alone.
     */
    public boolean isPendingInstall() {
        return initCalled && inMainProcess && failedInstallResult == null;
    }

    /**
     * Fails every listener waiting in pendingListeners with the stored final failure, then drops
     * them along with the pending tasks. Only WLCGResultListener and WLCGGameListener values are
     * called, and an entry is removed even when nothing was called for it, so the map ends empty.
     * Holding the map's lock keeps other code that synchronizes on it out while the loop runs.
     */
    public void failPendingListeners() {
        synchronized (pendingListeners) {
            Logger.debug(INSTALL_FAIL_TAG, "WLCGResultListener will call error ");
            Set<Map.Entry<String, Object>> iteratorListener = pendingListeners.entrySet();
            for (Iterator<Map.Entry<String, Object>> it = iteratorListener.iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> item = it.next();
                String taskName = item.getKey();
                Log.v(INSTALL_FAIL_TAG, "key:" + taskName);
                Object listener = item.getValue();
                if (listener != null && failedInstallResult != null) {
                    String msg = hostApplication.getString(
                            R.string.wl_plugin_install_fail,
                            failedInstallResult.errorCode);
                    if (listener instanceof WLCGResultListener) {
                        ((WLCGResultListener) listener).error(failedInstallResult.installResultCode, msg);
                    } else if (listener instanceof WLCGGameListener) {
                        ((WLCGGameListener) listener).startGameError(failedInstallResult.installResultCode, "", msg);
                    }
                }
                // Removing through the iterator rather than the map avoids
                // ConcurrentModificationException during the loop.
                it.remove();
            }
            pendingTasks.clear();
        }
    }

    /**
     * Decides between retrying and giving up after a failed attempt, and clears initializing first
     * so the retry's initPlugin is not blocked. With installCount at 4 or more, the result becomes
     * failedInstallResult, is reported with its own code and goes to the listener. Below that it
     * is reported with code 121, and initPlugin is posted to the main thread 1000 ms later with
     * the same listener, which hears nothing until the final success or failure.
     */
    public void retryOrFailInstall(final WLPluginInstallResult installFailInfo, final WLPluginInstallListener listener) {
        installFailInfo.installCount = installCount;
        initializing = false;
        if ((installCount > 3)) {//retry max 3 times
            Log.w(INIT_TAG, Thread.currentThread().getName() + " install fail,already install count=" + installCount + " max install count=3");
            failedInstallResult = installFailInfo;
            ReportUtils.reportPluginInstallResult(hostApplication, failedInstallResult.installResultCode, failedInstallResult);
            notifyInstallResult(failedInstallResult, listener);
            return;
        } else {
            Log.v(INIT_TAG, Thread.currentThread().getName() + " install fail will retry,current install count=" + installCount);
            ReportUtils.reportPluginInstallResult(hostApplication, 121, installFailInfo);
            Runnable retryInstall = new Runnable() {
                @Override
                public void run() {
                    initPlugin(listener);
                }
            };
            ReportUtils.runOnMainThreadDelayed(retryInstall, 1000);
        }
    }

    /**
     * Starts an update through PluginUpdater unless one is already in flight; a call made while
     * updating returns without calling its listener. The flag stays set until
     * PatchApplyCallback.onUpdateResult clears it. applyPatchInfo and startTime travel in the
     * callback, so the result can carry patch details and the duration.
     */
    public void updatePluginReal(WLUpdateBase update, WLPluginUpdateListener listener, WholeUpdateFallback wholeUpdateFallback) {
        Log.i(GAME_PLUGIN_TAG, "updatePluginReal");
        if (updating) {
            Log.w(UPDATE_TAG, "updatePlugin ing...,please wait");
            return;
        }
        updating = true;
        final long startTime = System.currentTimeMillis();
        final WLApplyPatchInfo applyPatchInfo = new WLApplyPatchInfo();
        String channelId = update.getTenantKey();
        // An update without a tenant key takes this manager's channelId; if that is empty too, the
        // key is left as it was.
        if (TextUtils.isEmpty(channelId)) {
            Log.w(UPDATE_TAG, "channelId is null,will set channelId by tenantKey!");
            channelId = this.channelId;
            if (!TextUtils.isEmpty(channelId)) {
                Log.v(UPDATE_TAG, "set channelId by tenantKey:" + channelId);
                update.setTenantKey(channelId);
            }
        }
        PluginUpdater.startUpdate(hostApplication, update, new PatchApplyCallback(this, applyPatchInfo, startTime, update, wholeUpdateFallback, listener));
    }

    /**
     * Same as getGamePluginSdkVersion, but returns an empty string instead of throwing
     * IllegalStateException.
     */
    public String getSdkVersionSafe() {
        String sdkVersion = "";
        try {
            sdkVersion = getGamePluginSdkVersion();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Log.v(VERSION_TAG, "gamePluginSDKVersion:" + sdkVersion);
        return sdkVersion;
    }

    /**
     * Static forwarders used by InitListener and UpdateDecisionCallback; each one only calls the
     * method named in its body.
     */
    public static void dispatchInstallResult(WLPluginInstallResult installResult, WLPluginInstallListener listener) {
        notifyInstallResult(installResult, listener);
    }

    public static void reportInstallFailure(GamePluginManager gamePluginManager, WLPluginInstallResult installFailInfo, WLPluginInstallListener listener) {
        gamePluginManager.retryOrFailInstall(installFailInfo, listener);
    }

    public static void runPluginUpdate(GamePluginManager gamePluginManager, WLUpdateBase update, WLPluginUpdateListener listener, WholeUpdateFallback wholeUpdateFallback) {
        gamePluginManager.updatePluginReal(update, listener, wholeUpdateFallback);
    }

    /**
     * Reports, through a PluginUpdateActionProtocol found by ServiceLocator, that an update of the
     * given type is starting; with no protocol registered nothing is sent. A null type and
     * WHOLE_UPDATE2 return early. The action carries the type's value and is marked as an update
     * task.
     */
    public static void reportPluginNeedUpdate(GamePluginManager gamePluginManager, PluginUpdateTypeEnum type) {
        PluginUpdateActionProtocol actionProtocol;
        if (type == null) {
            Log.d(UPDATE_TAG, "reportPluginNeedUpdateEvent pluginUpdateTypeEnum is null");
            return;
        }
        Log.d(UPDATE_TAG, "插件有热更新任务了: " + type.toString());
        if (type == PluginUpdateTypeEnum.WHOLE_UPDATE2) {
            Log.e(UPDATE_TAG, type.explain + " 不做发送消息给到上层");
            return;
        }
        actionProtocol = ServiceLocator.find(PluginUpdateActionProtocol.class);
        if (actionProtocol != null) {
            PluginUpdateAction pluginUpdateAction = actionProtocol.buildUpdateAction(gamePluginManager.hostApplication);
            pluginUpdateAction.setType(type.value);
            pluginUpdateAction.setUpdateTaskInfo(true);
            ReportUtils.reportPluginUpdateActionDetailed(gamePluginManager.hostApplication, pluginUpdateAction, true, false);
        }
    }

    /**
     * Install callback shared across attempts; it writes the outer manager's state and answers
     * installListener.
     */
    public final class InitListener extends PluginInstallLogger {

        public WLPluginInstallListener installListener;

        public InitListener(WLPluginInstallListener listener) {
            installListener = listener;
        }

        @Override
        public void onInitFailure(InstallResult installResult) {
            super.onInitFailure(installResult);
            // On failure, the converted result gets code 120, the plugin's version, the install's
            // own errorCode and a JSON form of the raw result, then enters the retry path.
            WLPluginInstallResult installFailInfo = DeviceUtils2.toInstallResult(installResult);
            installFailInfo.installResultCode = 120;
            installFailInfo.currentVersion = agilePlugin.getVersionCode();
            installFailInfo.errorCode = installResult.errorCode;
            installFailInfo.channel = channelId;
            installFailInfo.extraMsg = DeviceUtils2.toJsonSafe(installResult);
            reportInstallFailure(GamePluginManager.this, installFailInfo, installListener);
        }

        @Override
        public void onInitSuccess(InstallResult installResult) {
            super.onInitSuccess(installResult);
            // Cleared first, so the flag is already false on both the success path and the
            // exception path below.
            initializing = clearInitializing(GamePluginManager.this);
            try {
                Application pluginApplication = GamePluginManager.getAgilePlugin(GamePluginManager.this).getApplication();
                Logger.info(INIT_PLUGIN_TAG, "WLGamePlugin:pluginVersion---->" + agilePlugin.getVersionCode() + ",pluginApplication---->" + pluginApplication);
                // The plugin's Application must implement WLCGGameHandle; a failed cast, or a null
                // Application once it is used below, throws and lands in the catch as install
                // failure -1020.
                WLCGGameHandle xGame = (WLCGGameHandle) pluginApplication;
                // An existing game object is kept, so a later successful attempt does not replace
                // it.
                if (GamePluginManager.getGameImpl(GamePluginManager.this) == null) {
                    GamePluginManager.setGameImpl(GamePluginManager.this, xGame.getWLCGGame());
                }
                String sdkVersion = GamePluginManager.getGameImpl(GamePluginManager.this).getSDKVersion();
                Log.v(VERSION_TAG, "check for mGamePluginImpl,sdkVersion=" + sdkVersion);
                GamePluginManager.setBaseVersionCode(GamePluginManager.this, xGame.getPluginBaseVersionCode());
                Log.v(VERSION_TAG, "contanierSdkVersion:");
                // The return values of these calls are discarded; the three getters of this class
                // each log what they read under VERSION_TAG.
                WLCGGameService.getInstance().getSDKVersion();
                WLCGGameService.getInstance().getSDKVersionCode();
                Log.v(VERSION_TAG, "GamePluginVersion:");
                getSdkVersionSafe();
                getPluginVersionCode();
                getBaseVersionCode();

                // The stored success result has code 110, the plugin's version code, channelId and
                // the attempt count; for example, installCount is 2 when the first attempt failed
                // and the retry succeeded.
                GamePluginManager.setInstallResult(GamePluginManager.this, DeviceUtils2.toInstallResult(installResult));
                GamePluginManager.getInstallResult(GamePluginManager.this).installResultCode = 110;
                GamePluginManager.getInstallResult(GamePluginManager.this).currentVersion = GamePluginManager.getAgilePlugin(GamePluginManager.this).getVersionCode();
                GamePluginManager.getInstallResult(GamePluginManager.this).extraMsg = "install success！";
                GamePluginManager.getInstallResult(GamePluginManager.this).channel = GamePluginManager.getTenantKey(GamePluginManager.this);
                GamePluginManager.getInstallResult(GamePluginManager.this).installCount = GamePluginManager.getInstallCount(GamePluginManager.this);

                ReportUtils.reportPluginInstallResult(GamePluginManager.getHostApplication(GamePluginManager.this), GamePluginManager.getInstallResult(GamePluginManager.this).installResultCode, GamePluginManager.getInstallResult(GamePluginManager.this));
                GamePluginManager.dispatchInstallResult(GamePluginManager.getInstallResult(GamePluginManager.this), installListener);
            } catch (Exception e) {
                String msg = DeviceUtils2.getStackTrace(e);
                Log.e(GamePluginManager.getExceptionTag(), "installsuccess but has exception：" + msg);
                // An exception after a successful install counts as an install failure with
                // errorCode -1020 and goes through the same retry limit. If the exception came
                // after setInstallResult, the retried initPlugin finds installResult set and only
                // replays it.
                WLPluginInstallResult installFailInfo = new WLPluginInstallResult("com.sytarix.hotfix.sdk");
                installFailInfo.installResultCode = 120;
                installFailInfo.currentVersion = GamePluginManager.getAgilePlugin(GamePluginManager.this).getVersionCode();
                installFailInfo.errorCode = -1020;
                installFailInfo.channel = getTenantKey(GamePluginManager.this);
                installFailInfo.extraMsg = "install fail: " + msg;
                reportInstallFailure(GamePluginManager.this, installFailInfo, installListener);
            }
        }
    }

    /**
     * Static accessors: each reads or writes one field of the given manager, each setter returns
     * the value it stored, and clearInitializing and clearUpdating always return false.
     */
    public static WLCGGame getGameImpl(GamePluginManager gamePluginManager) {
        return gamePluginManager.gameImpl;
    }

    public static WLCGGame setGameImpl(GamePluginManager gamePluginManager, WLCGGame gameIml) {
        gamePluginManager.gameImpl = gameIml;
        return gamePluginManager.gameImpl;
    }

    public static AgilePlugin getAgilePlugin(GamePluginManager gamePluginManager) {
        return gamePluginManager.agilePlugin;
    }

    public static int setBaseVersionCode(GamePluginManager gamePluginManager, int baseVersionCode) {
        gamePluginManager.baseVersionCode = baseVersionCode;
        return gamePluginManager.baseVersionCode;
    }

    public static WLPluginInstallResult setInstallResult(GamePluginManager gamePluginManager, WLPluginInstallResult installResult) {
        gamePluginManager.installResult = installResult;
        return gamePluginManager.installResult;
    }

    public static WLPluginInstallResult getInstallResult(GamePluginManager gamePluginManager) {
        return gamePluginManager.installResult;
    }

    public static int getInstallCount(GamePluginManager gamePluginManager) {
        return gamePluginManager.installCount;
    }

    public static String getTenantKey(GamePluginManager gamePluginManager) {
        return gamePluginManager.channelId;
    }

    public static boolean clearInitializing(GamePluginManager gamePluginManager) {
        gamePluginManager.initializing = false;
        return gamePluginManager.initializing;
    }

    public static boolean clearUpdating(GamePluginManager gamePluginManager) {
        gamePluginManager.updating = false;
        return gamePluginManager.updating;
    }

    public static int getBaseVersionCodeStatic(GamePluginManager gamePluginManager) {
        return gamePluginManager.baseVersionCode;
    }

    public static String getInitPluginTag() {
        return INIT_PLUGIN_TAG;
    }

    public static String getGamePluginTag() {
        return GAME_PLUGIN_TAG;
    }

    public static String getUpdateTag() {
        return UPDATE_TAG;
    }

    public static String getVersionTag() {
        return VERSION_TAG;
    }

    public static String getExceptionTag() {
        return EXCEPTION_TAG;
    }

    public static Application getHostApplication(GamePluginManager gamePluginManager) {
        return gamePluginManager.hostApplication;
    }
}
