/*
 * Acts as the single entry point a host app uses to drive a game-streaming plugin that is
 * installed at runtime, alongside a crash-catch plugin and a log plugin. init records the
 * Application and tenant key, installs the plugins on a background task and schedules one-time
 * setup for the next idle moment of the calling thread's queue. Calls that reach the game plugin
 * first ask checkGamePluginInstallSuccess. Before the install finishes, many of them are wrapped
 * in DelayTask objects queued on GamePluginManager and run once the install callback reports
 * success, while the rest are dropped or return defaults. Network, storage and URL services are
 * looked up through ServiceLocator, whose defaults the static block registers.
 */
package com.sytarix.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.obrevo.file_transfer.FileTransferUtils;
import com.eldanex.storage.AsyncTask;
import com.eldanex.storage.GsonUtils;
import com.sytarix.bridge.IGetNode;
import com.sytarix.bridge.WLCGGame;
import com.sytarix.bridge.crashsdk.ICrashCatch;
import com.sytarix.bridge.entity.DeviceModeEntity;
import com.sytarix.bridge.entity.DeviceWhiteEntity;
import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.bridge.listener.WLCGResultListener;
import com.sytarix.gamesdk.entity.WLPluginInstallResult;
import com.sytarix.gamesdk.entity.WLUpdateBase;
import com.sytarix.gamesdk.update.UpdateContracts;
import com.sytarix.gamesdk.listener.WLPluginInstallListener;
import com.sytarix.gamesdk.listener.WLPluginUpdateListener;
import com.sytarix.gamesdk.utils.WLProcessUtils;

import protocol.PluginUpdateProtocol;
import protocol.PluginUpdater;
import protocol.ServiceLocator;
import protocol.PluginUpdateActionReporter;
import protocol.PluginActionProtocol;
import protocol.AppInfoProvider;
import protocol.DeviceDecodeWhiteListLoader;
import protocol.PluginUpdateActionProtocol;
import protocol.UrlProtocol;
import protocol.EventSender;
import protocol.AutoUpdateProtocol;
import protocol.GameSdkApi;

import app.net.LocalEventBroadcaster;
import app.net.PluginActionReporter;
import app.net.PluginUpdateReporter;
import app.net.SharedPrefsStore;
import app.net.SdkApiClient;
import app.net.PluginUpdateActionProvider;
import net.ReportUrlConfig;
import app.net.PluginUpdateChecker;
import app.net.PluginUpdateCheck;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.gameplugin.GamePluginManager;
import app.gameplugin.CrashCatchPlugin;
import app.gameplugin.LogPluginManager;
import app.gameplugin.UpdateDecisionCallback;
import app.gameplugin.InitPluginTask;
import app.gameplugin.SetTenantIdTask;
import app.gameplugin.SetContainerSdkVerNameTask;
import app.gameplugin.SetContainerSdkVerCodeTask;
import app.gameplugin.SetGameSdkVerNameTask;
import app.gameplugin.SetGameSdkVerCodeTask;
import app.gameplugin.SetGameSdkBaseVerCodeTask;
import app.gameplugin.SetUserIdTask;
import app.gameplugin.SetStartGameTimeTask;
import app.gameplugin.SetRecordIdTask;
import app.gameplugin.SetReportUrlDomainTask;

import app.plugin.support.PluginLogTag;
import app.plugin.support.ReportUtils;
import app.plugin.support.DeviceUtils2;
import app.plugin.support.Logger;
import app.plugin.support.AesCipher;

import download.ResultListenerProxy;
import download.GameListenerProxy;
import download.MessageCallback;

import task.DelayTask;

import app.worker.WorkReceiver;
import app.worker.SdkWorkManager;

import org.json.JSONObject;

public class WLCGGameService {
    /**
     * Log tags built once per class load; TAG_CHECK marks process and tenant checks, TAG_STORE
     * marks values written through AppInfoProvider.
     */
    private static final String TAG = PluginLogTag.buildTag("GameService");

    private static final String TAG_CHECK = PluginLogTag.buildTag("check");

    private static final String TAG_STORE = PluginLogTag.buildTag("store");

    static {
        // 注册默认服务
        ServiceLocator.register(EventSender.class, new LocalEventBroadcaster());
        // Runs once, when the class is first initialized (for example by the first getInstance
        // call), so these defaults are in place before the singleton is built and before any
        // method of this class looks them up.
        ServiceLocator.register(PluginActionProtocol.class, new PluginActionReporter());
        ServiceLocator.register(PluginUpdateActionReporter.class, new PluginUpdateReporter());
        ServiceLocator.register(AppInfoProvider.class, new SharedPrefsStore());
        ServiceLocator.register(GameSdkApi.class, new SdkApiClient());
        ServiceLocator.register(PluginUpdateActionProtocol.class, new PluginUpdateActionProvider());
        ServiceLocator.register(UrlProtocol.class, new ReportUrlConfig());
        ServiceLocator.register(DeviceDecodeWhiteListLoader.class, new app.net.DeviceDecodeWhiteListLoader());
        ServiceLocator.register(PluginUpdater.class, new PluginUpdateChecker());
        // Two separate PluginUpdateCheck objects back PluginUpdateProtocol and AutoUpdateProtocol;
        // initGamePlugin looks up only the AutoUpdateProtocol one when it requests an automatic
        // update.
        ServiceLocator.register(PluginUpdateProtocol.class, new PluginUpdateCheck());
        ServiceLocator.register(AutoUpdateProtocol.class, new PluginUpdateCheck());
    }

    /**
     * Set by the first of init or setHostUrl and never replaced afterwards; getHostApplication
     * throws while it is null, so most storage and network calls need one of those two methods
     * first.
     */
    private Application mHostApplication;

    private String mTenantKey;

    /**
     * Base URL handed to every GameSdkApi request; init stores it only in the main process, while
     * setHostUrl stores it in any process. The idle handler also checks it for the substring
     * "partner".
     */
    private String hostUrl;

    /**
     * Guards initWorkmanager so WorkManager.initialize succeeds at most once through this class;
     * it stays false if initialization threw.
     */
    private boolean initWorkManager = false;

    /**
     * Local broadcast receiver created and registered by the idle handler; the null check there
     * keeps a second registration from happening.
     */
    private WorkReceiver mSdkWorkerReceiver;

    /**
     * Parsed decoder whitelist delivered by DeviceDecodeWhiteListLoader; it stays null until that
     * callback arrives, and until then getMediaCodecType falls back to the HEVC capability check.
     */
    private DeviceWhiteEntity mDeviceWhiteEntity;

    /**
     * Private so only InstanceHolder builds it. mPluginManager is already set here because field
     * initializers run before the constructor body; automatic plugin updates are disabled on it
     * before the three managers are fetched.
     */
    private WLCGGameService() {
        mPluginManager.disableAutoUpdatePlugins();
        mGamePluginManager = GamePluginManager.getInstance();
        mCrashCatchPlugin = CrashCatchPlugin.getInstance();
        mLogPluginManager = LogPluginManager.getInstance();
    }

    /**
     * Delegates to InstanceHolder, whose static field is created when that nested class is first
     * initialized; JVM class initialization makes this one shared instance across threads.
     */
    public static WLCGGameService getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Plugins may only be installed from the main process. Returns false without checking when no
     * Application has been recorded yet; the current process name is computed only for logging.
     */
    public final boolean checkProcessCanInstallPlugin() {
        if (mHostApplication == null) {
            Log.w(TAG, "checkProcessCanInstallPlugin mHostApplication is null!!!");
            return false;
        }
        String currentProcessName = WLProcessUtils.getCurrentProcessName(mHostApplication);
        Log.v(TAG_CHECK, "currentProcessName:" + currentProcessName);
        boolean canInstallPlugin = WLProcessUtils.isMainProcess(mHostApplication);
        if (canInstallPlugin) {
            Log.v(TAG_CHECK, "is mainProcess");
        }
        return canInstallPlugin;
    }

    /**
     * Rejects a null update with IllegalArgumentException. Outside the main process it reports the
     * update as skipped to reportSkip, passing the installed plugin of the same name and the
     * listener, and returns false; otherwise it returns true.
     */
    public final boolean checkUpdateEnv(WLUpdateBase update, WLPluginUpdateListener listener) {
        if (update == null) {
            throw new IllegalArgumentException("wlPluginUpdate can not be null!");
        }
        if (!WLProcessUtils.isMainProcess(mHostApplication)) {
            com.sytarix.gamesdk.update.PluginUpdater.reportSkip(update, mPluginManager.getPlugin(update.getPluginName()), "The current process is not the main process, skip this update", listener);
            return false;
        }
        return true;
    }

    /**
     * Like the other plain forwarders below, this reaches the game plugin only after installation
     * succeeded; before that it returns false and nothing is queued.
     */
    public boolean isUDPConnected() {
        if (checkGamePluginInstallSuccess()) {
            return mGamePluginImpl.isUDPConnected();
        }
        return false;
    }

    /**
     * Deferred-call pattern used by many setters: when the plugin is ready the call goes through
     * at once, otherwise a DelayTask captures the final argument and is queued on
     * GamePluginManager, to run when initGamePlugin drains the queue after a successful install.
     */
    public void enableLowDelayAudio(final boolean enable) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.enableLowDelayAudio(enable);
        } else {
            offer2DelayTask(new DelayTask("enableLowDelayAudio") {
                @Override
                public void execute() {
                    mGamePluginImpl.enableLowDelayAudio(enable);
                }
            });
        }
    }

    /**
     * Not queued: a call made before installation is dropped, so it has to be repeated once the
     * plugin is ready.
     */
    public void autoBitrateAdjust(int type) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.autoBitrateAdjust(type);
        }
    }

    /**
     * The game plugin and log plugin follow the enabled flag, but the crash-catch plugin's
     * autoStart is set to true whatever is passed. The game plugin's flag is read in
     * initGamePlugin to decide whether to request an automatic update after install.
     */
    public void setPluginAutoUpdate(final boolean enabled) {
        mGamePluginManager.autoStart = enabled;
        CrashCatchPlugin crashCatchPlugin = mCrashCatchPlugin;
        Log.d(CrashCatchPlugin.TAG, "current plugin always can update!!!");
        crashCatchPlugin.autoStart = true;
        LogPluginManager.setAutoStart(enabled);
    }

    /**
     * Hands the update to GamePluginManager with a null third argument, then asks LogPluginManager
     * to report an update; the second step runs regardless of what the first did.
     */
    public void updatePlugin(WLUpdateBase update, WLPluginUpdateListener listener) {
        mGamePluginManager.updatePlugin(update, listener, null);
        LogPluginManager.reportUpdate();
    }

    public void onGamePadAxis(int userIndex, int stickIndex, int x, int y) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.onGamePadAxis(userIndex, stickIndex, x, y);
        }
    }

    public void onGamePadButton(int userIndex, int keyCode, int keyStatus) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.onGamePadButton(userIndex, keyCode, keyStatus);
        }
    }

    public void switchForwardErrorCorrection(boolean enable) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.switchForwardErrorCorrection(enable);
        }
    }

    public void switchDataRetransmission(boolean enable) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.switchDataRetransmission(enable);
        }
    }

    public void setDecodeFailedTime2Report(final int sec) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setDecodeFailedTime2Report(sec);
        } else {
            offer2DelayTask(new DelayTask("setDecodeFailedTime2Report") {
                @Override
                public void execute() {
                    mGamePluginImpl.setDecodeFailedTime2Report(sec);
                }
            });
        }
    }

    /**
     * Returns an empty string instead of querying when the plugin is not installed.
     */
    public String getExtData() {
        if (checkGamePluginInstallSuccess()) {
            return mGamePluginImpl.getExtData();
        } else {
            return "";
        }
    }

    public void setCursorMode(int type) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setCursorMode(type);
        }
    }

    /**
     * Unlike the no-argument check, the listener is also handed to
     * GamePluginManager.checkGamePlugin; the call itself is not queued when the check fails.
     */
    public void extraGetMethod(WLCGResultListener listener) {
        if (checkGamePluginInstallSuccess(listener)) {
            mGamePluginImpl.extraGetMethod(listener);
        }
    }

    public void extraSetMethod(int type, String params, WLCGResultListener listener) {
        if (checkGamePluginInstallSuccess(listener)) {
            mGamePluginImpl.extraSetMethod(type, params, listener);
        }
    }

    public void extraSetMethod(int type, boolean params, WLCGResultListener listener) {
        if (checkGamePluginInstallSuccess(listener)) {
            mGamePluginImpl.extraSetMethod(type, params, listener);
        }
    }

    public void extraSetMethod(int type, int params, WLCGResultListener listener) {
        if (checkGamePluginInstallSuccess(listener)) {
            mGamePluginImpl.extraSetMethod(type, params, listener);
        }
    }

    /**
     * Bytes and channel go straight to the plugin; before install they are discarded.
     */
    public void sendDataToGame(byte[] bytes, int channel) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.sendDataToGame(bytes, channel);
        }
    }

    /**
     * Fallback when the plugin is not installed: a device-info JSON built by DeviceUtils2 around
     * the container version string from getSDKVersion, so callers still get data.
     */
    public String getBizData() {
        if (checkGamePluginInstallSuccess()) {
            return mGamePluginImpl.getBizData();
        } else {
            Log.w(TAG, "call getBizData return getDeviceInfo!!!");
            return DeviceUtils2.buildInfoJson(getSDKVersion());
        }
    }

    public void setFps(int fps) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setFps(fps);
        }
    }

    public void setBitrate(int bitrate) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setBitrate(bitrate);
        }
    }

    /**
     * Returns the plugin's answer for the level, or an empty string when the plugin is missing.
     */
    public String setBitrateByLevel(int level) {
        if (checkGamePluginInstallSuccess()) {
            return mGamePluginImpl.setBitrateByLevel(level);
        } else {
            return "";
        }
    }

    public void getBitrateConfig(WLCGResultListener listener) {
        if (checkGamePluginInstallSuccess(listener)) {
            mGamePluginImpl.getBitrateConfig(listener);
        }
    }

    public void setGameResolution(int width, int height) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setGameResolution(width, height);
        }
    }

    public void setVideoScreen(int screen) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setVideoScreen(screen);
        }
    }

    public void openNewInputMethod(boolean enable) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.openNewInputMethod(enable);
        }
    }

    public void customOperatorForType(String data) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.customOperatorForType(data);
        }
    }

    public void keepAliveForGame() {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.keepAliveForGame();
        }
    }

    public void unRegisterEvent() {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.unRegisterEvent();
        }
    }

    /**
     * Forwards to the plugin method named sendMSGToGame.
     */
    public void sendMessageToGame(String data) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.sendMSGToGame(data);
        }
    }

    public String getMessageForGame() {
        if (checkGamePluginInstallSuccess()) {
            return mGamePluginImpl.getMessageForGame();
        } else {
            return "";
        }
    }

    /**
     * Parameters are declared final but nothing is queued; before install the connection request
     * is not kept.
     */
    public void directConnection(final String host, final String gameId, final String authTicket, final String axAuthId) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.directConnection(host, gameId, authTicket, axAuthId);
        }
    }

    /**
     * Version queries read GamePluginManager directly and do not check that the game plugin is
     * installed.
     */
    public int getGamePluginSDKVersionCode() {
        return mGamePluginManager.getPluginVersionCode();
    }

    public String getGamePluginSDKVersion() {
        return mGamePluginManager.getSdkVersionSafe();
    }

    public String getGamePluginSDKVersion2() {
        return mGamePluginManager.getGamePluginSdkVersion();
    }

    /**
     * Fixed container SDK version string, also used for the getBizData fallback and sent to the
     * crash plugin by initCatchCrashPlugin; keep it in step with getSDKVersionCode.
     */
    public String getSDKVersion() {
        String version = "V20231122_3.8.0";
        Log.v(TAG, "contanierSDKVersion:" + version);
        return version;
    }

    /**
     * Fixed numeric counterpart of getSDKVersion; initCatchCrashPlugin passes it to the crash
     * plugin as a decimal string.
     */
    public int getSDKVersionCode() {
        int versionCode = 380;
        Log.v(TAG, "contanierSDKVersionCode:" + versionCode);
        return versionCode;
    }

    /**
     * Normalizes a missing tenant key to an empty string, so callers never get null; the key is
     * set only by init in the main process.
     */
    public String getTenantKey() {
        if (TextUtils.isEmpty(mTenantKey)) {
            Log.w(TAG_CHECK, "tenantKey is empty");
            return "";
        }
        return mTenantKey;
    }

    /**
     * Keeps an existing Application (the first one wins) but always overwrites hostUrl, so
     * GameSdkApi requests can work even in processes where init returns early.
     */
    public void setHostUrl(Application context, String hostUrl) {
        if (mHostApplication == null) {
            mHostApplication = context;
        }
        this.hostUrl = hostUrl;
    }

    /**
     * Empty or null ids are logged and ignored. The id is stored under "app_device_id" through
     * AppInfoProvider; getHostApplication throws first if no Application has been recorded.
     */
    public void setAppDeviceId(String appDeviceId) {
        if (TextUtils.isEmpty(appDeviceId)) {
            Log.w(TAG_STORE, "appDeviceId is isEmpty!!!");
            return;
        }
        Logger.info(TAG_STORE, "will save appDeviceId");
        AppInfoProvider protocol = ServiceLocator.get(AppInfoProvider.class);
        if (protocol != null) {
            protocol.putValue(getHostApplication(), "app_device_id", appDeviceId);
        } else {
            Log.w(TAG_STORE, "save appDeviceId StoreProtocol is null!!!");
        }
    }

    /**
     * Same flow as setAppDeviceId, storing under "app_environment".
     */
    public void setAppEnv(String appEnv) {
        if (TextUtils.isEmpty(appEnv)) {
            Log.w(TAG_STORE, "appEnv is isEmpty!!!");
            return;
        }
        Logger.info(TAG_STORE, "will save appEnv");
        AppInfoProvider protocol = ServiceLocator.get(AppInfoProvider.class);
        if (protocol != null) {
            protocol.putValue(getHostApplication(), "app_environment", appEnv);
        } else {
            Log.w(TAG_STORE, "save AppEnv StoreProtocol is null!!!");
        }
    }

    /**
     * Same flow as setAppDeviceId, storing under "app_packagename".
     */
    public void setAppPackageName(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.w(TAG_STORE, "appPackageName is isEmpty!!!");
            return;
        }
        Logger.info(TAG_STORE, "will save appPackageName");
        AppInfoProvider protocol = ServiceLocator.get(AppInfoProvider.class);
        if (protocol != null) {
            protocol.putValue(getHostApplication(), "app_packagename", appPackageName);
        } else {
            Log.w(TAG_STORE, "save appPackageName StoreProtocol is null!!!");
        }
    }

    public void openTouchForSurfaceView(final boolean open) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.openTouchForSurfaceView(open);
        } else {
            offer2DelayTask(new DelayTask("openTouchForSurfaceView") {
                @Override
                public void execute() {
                    mGamePluginImpl.openTouchForSurfaceView(open);
                }
            });
        }
    }

    /**
     * Uses 200 as the decoder lag threshold and delegates to the two-argument form.
     */
    public void setAVLagThreshold(int lagTime) {
        setAVLagThreshold(lagTime, 200);
    }

    /**
     * Both thresholds are captured together, so a queued call replays exactly the pair given here.
     */
    public void setAVLagThreshold(final int lagTime, final int decoderLagTime) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setAVLagThreshold(lagTime, decoderLagTime);
        } else {
            offer2DelayTask(new DelayTask("setAVLagThreshold") {
                @Override
                public void execute() {
                    mGamePluginImpl.setAVLagThreshold(lagTime, decoderLagTime);
                }
            });
        }
    }

    /**
     * mGamePlugin.getApplication() is evaluated inside execute, when the drain after a successful
     * install has already assigned mGamePlugin.
     */
    public void setReceiveDateTime(final int time) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setReceiveDateTime(mGamePlugin.getApplication(), time);
        } else {
            offer2DelayTask(new DelayTask("setReceiveDateTime") {
                @Override
                public void execute() {
                    mGamePluginImpl.setReceiveDateTime(mGamePlugin.getApplication(), time);
                }
            });
        }
    }

    /**
     * Reconnecting is a one-shot action and is not queued; only the openAutoReconnectServer
     * setting survives a call made before install.
     */
    public void reconnectServer() {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.reconnectServer();
        }
    }

    public void openAutoReconnectServer(final boolean enable) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.openAutoReconnectServer(enable);
        } else {
            offer2DelayTask(new DelayTask("openAutoReconnectServer") {
                @Override
                public void execute() {
                    mGamePluginImpl.openAutoReconnectServer(enable);
                }
            });
        }
    }

    /**
     * Touch, mouse and keyboard events before install are dropped, not queued.
     */
    public void onCustomTouchEvent(MotionEvent motionEvent) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.onCustomTouchEvent(motionEvent);
        }
    }

    public void onCustomMouseEvent(int type, int x, int y, int scroll) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.onCustomMouseEvent(type, x, y, scroll);
        }
    }

    public void onKeyBoardEvent(int type, int code) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.onKeyBoardEvent(type, code);
        }
    }

    /**
     * These server calls use GameSdkApi from ServiceLocator plus hostUrl and do not need the game
     * plugin. If no GameSdkApi is found, the method returns without ever calling the listener.
     */
    public void startGameForParames(Map<String, String> params, WLCGResultListener listener) {
        GameSdkApi api = ServiceLocator.get(GameSdkApi.class);
        if (api != null) {
            api.dispatchSlot(getHostApplication(), hostUrl, params, listener);
        }

    }

    /**
     * One proxy wraps the caller's listener so the same object can be captured by the queued task
     * and registered as a pending listener under "getNodeList". Before the install check, the
     * crash plugin, when loaded, is told that a node fetch started.
     */
    public void getNodeList(final WLCGResultListener listener) {
        final ResultListenerProxy proxy = new ResultListenerProxy(listener);

        IGetNode getter = mCrashCatchPlugin.crashCatch;
        if (getter != null) {
            getter.callGetNodeStart();
        }

        if (checkGamePluginInstallSuccess(proxy)) {
            mGamePluginImpl.getNodeList(proxy);
        } else {

            offer2DelayTask(new DelayTask("getNodeList") {
                @Override
                public void execute() {
                    mGamePluginImpl.getNodeList(proxy);
                }
            });
            // Stored only while GamePluginManager still expects an install; on success the
            // registry is cleared after queued tasks run, and on failure failPendingListeners is
            // called.
            offer2ResultListeners("getNodeList", proxy);
        }
    }

    public void getGamePadLayout(String tenantKey, WLCGResultListener listener) {
        GameSdkApi api = ServiceLocator.get(GameSdkApi.class);
        if (api != null) {
            api.fetchSdkConfig(getHostApplication(), hostUrl, tenantKey, listener);
        }
    }

    public void activationForCode(String tenantKey, String addCode, String sdkKey, String name, WLCGResultListener listener) {
        GameSdkApi api = ServiceLocator.get(GameSdkApi.class);
        if (api != null) {
            api.activate(getHostApplication(), hostUrl, tenantKey, addCode, name, listener);
        }
    }

    public void getInstantAndNodes(WLCGResultListener listener) {
        GameSdkApi api = ServiceLocator.get(GameSdkApi.class);
        if (api != null) {
            api.fetchInstanceConfig(getHostApplication(), hostUrl, listener);
        }
    }

    public void getDefaultConfig(WLCGResultListener listener) {
        GameSdkApi api = ServiceLocator.get(GameSdkApi.class);
        if (api != null) {
            api.getConfig(getHostApplication(), hostUrl, listener);
        }
    }

    public void getGameListForNodeId(String tenantKey, String sdkKey, WLCGResultListener listener) {
        GameSdkApi api = ServiceLocator.get(GameSdkApi.class);
        if (api != null) {
            api.fetchGameList(getHostApplication(), hostUrl, tenantKey, sdkKey, listener);
        }
    }

    public void getLastVersion(String sdkKey, WLCGResultListener listener) {
        GameSdkApi api = ServiceLocator.get(GameSdkApi.class);
        if (api != null) {
            api.getLatestVersion(getHostApplication(), hostUrl, sdkKey, listener);
        }
    }

    public void setGamePadUserIndex(int index) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setGamePadUserIndex(index);
        }
    }

    /**
     * Key and motion events from the host Activity are forwarded only to an installed plugin.
     */
    public void defaultOnKeyUp(int keyCode, KeyEvent event) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.defaultOnKeyUp(keyCode, event);
        }
    }

    public void defaultOnKeyDown(int keyCode, KeyEvent event) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.defaultOnKeyDown(keyCode, event);
        }
    }

    public void defaultOnGenericMotionEvent(MotionEvent event) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.defaultOnGenericMotionEvent(event);
        }
    }

    /**
     * Register and unregister are both dropped before install, so a pair issued early has no
     * effect on the plugin.
     */
    public void unRegisterInputDevice(Activity activity) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.unRegisterInputDevice(activity);
        }
    }

    public void registerInputDevice(Activity activity) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.registerInputDevice(activity);
        }
    }

    /**
     * Chooses a decoder type: 18 when Build.MODEL matches a whitelist entry, ignoring case and
     * surrounding spaces; otherwise 21 if the device reports an HEVC codec, else 18. Every call
     * also reports the chosen value to the plugin with code 6418, directly or through a queued
     * PaasReportTask.
     */
    public int getMediaCodecType() {
        int codecType = -1;
        if (mDeviceWhiteEntity != null) {
            List<DeviceModeEntity> h264WhiteList = mDeviceWhiteEntity.getH264();
            if (!DeviceUtils2.isListEmpty(h264WhiteList)) {
                // Example: Build.MODEL "ABC-100 " becomes "abc-100", which matches an entry whose
                // M is " Abc-100" after the same lowercasing and trimming, giving 18.
                String deviceModelFactory = Build.MODEL.toLowerCase().trim();
                // 白名单中的机型使用 H264
                for (DeviceModeEntity entity : h264WhiteList) {
                    if (TextUtils.equals(deviceModelFactory, entity.getM().toLowerCase().trim())) {
                        codecType = 18;
                        break;
                    }
                }
            }
        } else {
            Logger.warn(TAG, "mDeviceWhiteEntity is empty,will use api check MediaCodecType!");
        }
        // Still -1 when there is no whitelist, the list is empty, or no entry matched; the
        // capability check decides then.
        if (codecType == -1) {
            boolean h265Supported = DeviceUtils2.hasHevcCodec();
            codecType = h265Supported ? 21 : 18;
        }
        // The report text carries the final value, e.g. "getMediaCodecType=21".
        String msg = "getMediaCodecType=" + codecType;
        // 如果mGamePluginImpl安装失败了，那么放入任务队列的任务不会调用。
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.reportToPaasInPlugin(6418, msg);
        } else {
            offer2DelayTask(new PaasReportTask(this, "report_getMediaCodecType", msg));
        }
        return codecType;
    }

    /**
     * Convenience form with a null install listener, so the main-thread callback in initGamePlugin
     * does nothing.
     */
    public void init(final Application context, final String hostUrl, final String tenantKey, final String gameId) {
        init(context, hostUrl, tenantKey, gameId, null);
    }

    /**
     * The Application and FileTransferUtils are set up in every process, but everything after the
     * process check runs only in the main process. Manager fields are filled before the background
     * task starts so the install sees them; the plugin's own init is issued last.
     */
    public void init(final Application context, final String hostUrl, final String tenantKey, final String gameId, final WLPluginInstallListener listener) {

        if (mHostApplication == null) {
            mHostApplication = context;
        }

        // Runs before the main-process check, so secondary processes also get FileTransferUtils
        // initialized.
        FileTransferUtils.init(context);

        boolean canInstall = checkProcessCanInstallPlugin();
        // In other processes init stops here: hostUrl and mTenantKey stay unset, no plugin is
        // installed and no idle handler is added.
        if (!canInstall) {
            Log.v(TAG, "this process cannot init plugin!");
            return;
        }
        Log.v(TAG, "this process will init plugin!");
        this.hostUrl = hostUrl;
        this.mTenantKey = tenantKey;

        // 在插件安装前设置好插件管理器的参数
        mGamePluginManager.initCalled = true;
        mGamePluginManager.hostApplication = context;
        mGamePluginManager.channelId = tenantKey;
        mGamePluginManager.inMainProcess = canInstall;
        mGamePluginManager.installCount = 0;

        mCrashCatchPlugin.initCalled = true;
        mCrashCatchPlugin.application = context;
        mCrashCatchPlugin.channel = tenantKey;
        mCrashCatchPlugin.inMainProcess = canInstall;
        mCrashCatchPlugin.installCount = 0;

        // LogPluginManager.init runs here on the caller's thread, while LogPluginManager.start
        // runs later on the background task.
        LogPluginManager.init();

        // Background sequence: plugin metadata is loaded before WorkManager and the log plugin
        // start, and the game plugin install is started before the crash plugin's.
        AsyncTask.run(new Runnable() {
            @Override
            public void run() {
                mPluginManager.initPluginInfo(mHostApplication);

                initWorkmanager();

                LogPluginManager.start();

                initGamePlugin(listener);

                initCatchCrashPlugin();
            }
        }, 101);

        // Looper.myQueue requires the calling thread to have a Looper, so init must be called from
        // such a thread; the handler runs when that queue next goes idle.
        Looper.myQueue().addIdleHandler(new InnerIdleHandler());

        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.init(hostUrl, mGamePlugin.getApplication(), tenantKey, gameId);
        } else {
            // Inside this task hostUrl, tenantKey and gameId are the method parameters, which
            // shadow the fields; mGamePlugin is read only when the task executes.
            offer2DelayTask(new DelayTask("init", 30) {
                @Override
                public void execute() {
                    mGamePluginImpl.init(hostUrl, mGamePlugin.getApplication(), tenantKey, gameId);
                }
            });
        }
    }

    /**
     * One-time setup run when the init thread's message queue goes idle, keeping this work out of
     * init. Returning false from queueIdle removes the handler after its first run, including the
     * early exits, so a missing Application or tenant key means this setup does not happen.
     */
    public final class InnerIdleHandler implements MessageQueue.IdleHandler {
        @Override
        final public boolean queueIdle() {
            Log.d(TAG, "InnerIdleHandler run");

            if (mHostApplication == null) {
                Log.e(TAG, "queueIdle: mHostApplication is null!!!");
                return false;
            }
            if (TextUtils.isEmpty(mTenantKey)) {
                Log.e(TAG, "queueIdle: mTenantKey is empty!!!");
                return false;
            }

            // 特定的 hostUrl 使用专用的上报地址
            if (!TextUtils.isEmpty(hostUrl) && hostUrl.contains("partner")) {
                // Any hostUrl containing "partner" anywhere switches the report domain; a later
                // startGame can replace it again with the "l" value from its parameters.
                UrlProtocol protocol = ServiceLocator.get(UrlProtocol.class);
                if (protocol != null) {
                    protocol.updateReportUrlDomain("https://paas-collect-partner.example");
                } else {
                    Log.e(TAG, "init WLCGUrlProtocol is null");
                }
            }

            // Registered with LocalBroadcastManager for action "receiver_action";
            // getHostApplication cannot throw here because mHostApplication was checked above.
            if (mSdkWorkerReceiver == null) {
                mSdkWorkerReceiver = new WorkReceiver();
                IntentFilter filter = new IntentFilter("receiver_action");
                LocalBroadcastManager.getInstance(getHostApplication()).registerReceiver(mSdkWorkerReceiver, filter);
            }

            // Stores the tenant key under "tenantKey"; saveGameParams later writes the same key
            // with the value from the start parameters.
            AppInfoProvider protocol = ServiceLocator.get(AppInfoProvider.class);
            if (protocol != null) {
                protocol.putValue(mHostApplication, "tenantKey", mTenantKey);
            } else {
                Log.w(TAG_STORE, "save tenantKey StoreProtocol is null!!!");
            }

            // 通过接口获取解码白名单
            DeviceDecodeWhiteListLoader whiteListLoader = ServiceLocator.get(DeviceDecodeWhiteListLoader.class);
            if (whiteListLoader != null) {
                // The callback parses the message into mDeviceWhiteEntity first, then forwards the
                // raw string to the game plugin; an exception while parsing skips the forwarding
                // and leaves the previous entity in place.
                whiteListLoader.start(mHostApplication, mTenantKey, new MessageCallback() {
                    @Override
                    public void onMessage(String message) {
                        try {
                            mDeviceWhiteEntity = GsonUtils.parseObject(message, DeviceWhiteEntity.class);
                            setPluginDecoderWhiteList(message);
                        } catch (Exception e) {
                            Log.e(TAG, DeviceUtils2.getStackTrace(e));
                        }
                    }
                });
            } else {
                Log.w(TAG, "when init found WLCGPingConfigProtocol is null!!!");
            }

            Log.d(TAG, "InnerIdleHandler end");

            return false;
        }
    }

    /**
     * Called from the background task. WorkManager.initialize throws if WorkManager was already
     * initialized; that exception is printed and initWorkManager stays false.
     */
    private void initWorkmanager() {
        if (!initWorkManager) {
            Log.d(TAG, "workmanager will init");
            try {
                WorkManager.initialize(mHostApplication.getApplicationContext(), new Configuration.Builder().build());
                Log.d(TAG, "workmanager init success");
                initWorkManager = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "workmanager is already init");
        }
    }

    /**
     * Field initializers like this one run before the constructor body, which depends on
     * mPluginManager being set.
     */
    private AgilePluginManager mPluginManager = AgilePluginManager.instance();

    /**
     * Installed game plugin wrapper, assigned only in the successful install callback; its
     * Application is passed to several plugin calls.
     */
    private AgilePlugin mGamePlugin;

    /**
     * Package-private so PaasReportTask can reach the plugin; null until a successful install, and
     * checkGamePluginInstallSuccess also requires it to be non-null.
     */
    WLCGGame mGamePluginImpl;
    private GamePluginManager mGamePluginManager;

    private CrashCatchPlugin mCrashCatchPlugin;

    private LogPluginManager mLogPluginManager;

    /**
     * Decodes and stores the start parameters, attaches the Activity's lifecycle to
     * SdkWorkManager, starts the game directly or queues it, then notifies the crash, log and
     * lifecycle listeners. Any failure while parsing param is printed and ignored, so the game
     * still starts.
     */
    public void startGame(Activity activity, FrameLayout container, int input, String param, WLCGGameListener listener) {
        try {
            // param must be JSON with an "auth" string; its decrypted text is parsed as
            // query-style key/value pairs, and the value under "l" replaces the report domain when
            // present.
            JSONObject jsonObject = new JSONObject(param);
            String auth = jsonObject.getString("auth");
            String decrypt = AesCipher.decryptWithDefault(auth);
            Map<String, String> data = DeviceUtils2.parseQuery(decrypt);
            String original_hostSendUrl = data.get("l");

            if (!TextUtils.isEmpty(original_hostSendUrl)) {
                UrlProtocol protocol = ServiceLocator.get(UrlProtocol.class);
                if (protocol != null) {
                    protocol.updateReportUrlDomain(original_hostSendUrl);
                } else {
                    Log.e(TAG, "startGame WLCGUrlProtocol is null");
                }
            }

            // saveGameParams looks up AppInfoProvider again itself; this check only decides
            // whether it is called.
            AppInfoProvider protocol = ServiceLocator.get(AppInfoProvider.class);
            if (protocol != null) {
                saveGameParams(data, input);
            } else {
                Log.w(TAG_STORE, "save userId StoreProtocol is null!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getHostApplication throws when no Application was recorded, so with a LifecycleOwner
        // Activity this needs init or setHostUrl to have been called first.
        if (activity instanceof LifecycleOwner) {
            SdkWorkManager manager = SdkWorkManager.getInstance();
            Application hostApplication = getHostApplication();
            LifecycleOwner owner = (LifecycleOwner) activity;
            if (hostApplication == null) {
                Log.w(SdkWorkManager.TAG, "startListener context is null");
            } else if (owner == null) {
                Log.w(SdkWorkManager.TAG, "startListener lifecycleOwner is null");
            } else {
                Log.d(SdkWorkManager.TAG, "startListener----");
                manager.lifecycleOwner = owner;
                SdkWorkManager.skipRegistration();
            }
        }

        // One proxy serves both the direct call and the queued task, and is also registered under
        // "startGame" for the install-failure path. The queued task holds the Activity and
        // container until the queue is drained or cleared.
        GameListenerProxy gameListenerProxy = new GameListenerProxy(listener);
        if (checkGamePluginInstallSuccess(gameListenerProxy)) {
            mGamePluginImpl.startGame(activity, container, input, param, gameListenerProxy);
        } else {
            offer2DelayTask(new DelayTask("startGame") {
                @Override
                public void execute() {
                    mGamePluginImpl.startGame(activity, container, input, param, gameListenerProxy);
                }
            });
            offer2ResultListeners("startGame", gameListenerProxy);
        }
        // These notifications run whether the game started at once or was only queued.
        // UpdateContracts.GameLifecycle is not registered by the static block, hence the null
        // check.
        mCrashCatchPlugin.onGameStart();
        mLogPluginManager.onGameStart();
        UpdateContracts.GameLifecycle gameLifecycle = ServiceLocator.get(UpdateContracts.GameLifecycle.class);
        if (gameLifecycle != null) {
            gameLifecycle.onGameStart();
        }
    }

    /**
     * Missing keys give null values, which HashMap stores as they are. Each crash-plugin setter
     * re-reads crashCatch, so a plugin that finished loading between steps receives the value
     * directly instead of through its delay queue.
     */
    private void saveGameParams(Map<String, String> data, int inputMode) {
        try {
            String recordId = data.get("r");
            String tenantKey = data.get("t");
            String instanceId = data.get("i");
            String nodeId = data.get("n");
            String userId = data.get("u");
            String uuid = data.get("d");
            String magic_rain = data.get("mr");
            String gsId = data.get("gi");
            String screen_shooting_type = data.get("c");
            String hostSendUrl = data.get("h");

            // The start time is taken when the parameters are saved, not when the plugin actually
            // starts the game.
            long startGameTime = System.currentTimeMillis();

            ICrashCatch crashCatch = mCrashCatchPlugin.crashCatch;
            if (crashCatch != null) {
                crashCatch.setStartGameTime(startGameTime);
            } else {
                mCrashCatchPlugin.addDelayTask(new SetStartGameTimeTask(mCrashCatchPlugin, "setStartGameTime", startGameTime));
            }
            crashCatch = mCrashCatchPlugin.crashCatch;
            if (crashCatch != null) {
                crashCatch.setRecordId(recordId);
            } else {
                mCrashCatchPlugin.addDelayTask(new SetRecordIdTask(mCrashCatchPlugin, "setRecordId", recordId));
            }
            crashCatch = mCrashCatchPlugin.crashCatch;
            if (crashCatch != null) {
                crashCatch.setUserId(userId);
            } else {
                mCrashCatchPlugin.addDelayTask(new SetUserIdTask(mCrashCatchPlugin, "setUserId", userId));
            }

            HashMap<String, Object> storeData = new HashMap<>();
            storeData.put("recordId", recordId);
            storeData.put("nodeId", nodeId);
            storeData.put("instanceId", instanceId);
            storeData.put("uuid", uuid);
            storeData.put("tenantKey", tenantKey);
            storeData.put("userId", userId);
            storeData.put("server_location", magic_rain);
            storeData.put("gsId", gsId);
            // inputMode is stored boxed as an Integer, while the other values are strings or null.
            storeData.put("connectType", inputMode);
            storeData.put("codecType", screen_shooting_type);
            storeData.put("hostSendUrl", hostSendUrl);

            AppInfoProvider protocol = ServiceLocator.get(AppInfoProvider.class);
            if (protocol != null) {
                // putAll writes the whole map in one call; exceptions anywhere above are printed
                // and swallowed.
                protocol.putAll(getHostApplication(), storeData);
                Log.d(TAG, "saveGameParams success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or null input is ignored and never reaches the plugin.
     */
    private void setPluginDecoderWhiteList(final String decoderWhiteListStr) {
        if (TextUtils.isEmpty(decoderWhiteListStr)) {
            Log.e(TAG, "setPluginDecoderWhiteList decoderWhiteListStr is empty");
            return;
        }
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setPluginDecoderWhiteList(decoderWhiteListStr);
        } else {
            offer2DelayTask(new DelayTask("setPluginDecoderWhiteList", 29) {
                @Override
                public void execute() {
                    mGamePluginImpl.setPluginDecoderWhiteList(decoderWhiteListStr);
                }
            });
        }
    }

    public void openSuperResolution(final boolean isOpen) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.openSuperResolution(isOpen);
        } else {

            offer2DelayTask(new DelayTask("openSuperResolution") {
                @Override
                public void execute() {
                    mGamePluginImpl.openSuperResolution(isOpen);
                }
            });
        }
    }

    /**
     * 获取游戏插件的基准版本号
     */
    public int getGamePluginSDKBaseVersionCode() {
        return mGamePluginManager.getBaseVersionCode();
    }

    public void openSensor(final boolean isOpen) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.openSensor(isOpen);
        } else {

            offer2DelayTask(new DelayTask("openSensor") {
                @Override
                public void execute() {
                    mGamePluginImpl.openSensor(isOpen);
                }
            });
        }
    }

    /**
     * Forwards to the plugin method named OpenVibration.
     */
    public void openVibration(final boolean isOpen) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.OpenVibration(isOpen);
        } else {

            offer2DelayTask(new DelayTask("openVibration") {
                @Override
                public void execute() {
                    mGamePluginImpl.OpenVibration(isOpen);
                }
            });
        }
    }

    public void sendStrToClipboard(String str) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.sendStrToClipboard(str);
        }
    }

    /**
     * Passes true, so the plugin's destroy path is triggered.
     */
    public void exitGame() {
        exitGame(true);
    }

    /**
     * 退出游戏并释放相关资源
     * 1、SdkWorkManager移除监听
     */
    public void exitGame(boolean isTriggerOnplayDestory) {

        // Pending tasks and listeners are cleared first, so a startGame still waiting for install
        // does not run after the exit.
        mGamePluginManager.clearTasksAndListeners(isTriggerOnplayDestory);
        mCrashCatchPlugin.onGameExit(isTriggerOnplayDestory);
        mLogPluginManager.onGameExit(isTriggerOnplayDestory);
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.exitGame(isTriggerOnplayDestory);
        }

        UpdateContracts.GameLifecycle gameLifecycle = ServiceLocator.get(UpdateContracts.GameLifecycle.class);
        if (gameLifecycle != null) {
            gameLifecycle.onGameExit(isTriggerOnplayDestory);
        }

        // Removes the shared work observer from the LiveData of every tag in enqueuedTags, then
        // clears the owner and both tag collections so the next startGame begins from an empty
        // state.
        SdkWorkManager manager = SdkWorkManager.getInstance();
        Application hostApplication = getHostApplication();
        String workTag = SdkWorkManager.TAG;
        Log.d(workTag, "stopListener----");
        if (hostApplication != null) {
            WorkManager workManager = WorkManager.getInstance(hostApplication);
            if (manager.workObserver != null) {
                for (String tag : manager.enqueuedTags) {
                    LiveData<List<WorkInfo>> workInfosByTagLiveData = workManager.getWorkInfosByTagLiveData(tag);
                    if (workInfosByTagLiveData != null) {
                        workInfosByTagLiveData.removeObserver(manager.workObserver);
                        Log.d(SdkWorkManager.TAG, "removeObserver " + tag);
                    }
                }
            }
        } else {
            Log.w(workTag, "stopListener context is null");
        }
        manager.lifecycleOwner = null;
        manager.pendingTags.clear();
        manager.enqueuedTags.clear();
    }

    /**
     * Crash and log plugins are told before the game plugin, and the lifecycle contract is
     * notified last; the first two steps do not depend on the game plugin being installed.
     */
    public void onPause() {
        mCrashCatchPlugin.onGamePause();
        mLogPluginManager.onGamePause();

        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.onPause();
        }

        UpdateContracts.GameLifecycle gameLifecycle = ServiceLocator.get(UpdateContracts.GameLifecycle.class);
        if (gameLifecycle != null) {
            gameLifecycle.onGamePause();
        }
    }

    /**
     * Mirrors onPause in order and conditions.
     */
    public void onResume() {
        mCrashCatchPlugin.onGameResume();
        mLogPluginManager.onGameResume();

        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.onResume();
        }

        UpdateContracts.GameLifecycle gameLifecycle = ServiceLocator.get(UpdateContracts.GameLifecycle.class);
        if (gameLifecycle != null) {
            gameLifecycle.onGameResume();
        }
    }

    public void openVerificationForLastGameData(final boolean enable) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.openVerificationForLastGameData(enable);
        } else {
            offer2DelayTask(new DelayTask("openVerificationForLastGameData") {
                @Override
                public void execute() {
                    mGamePluginImpl.openVerificationForLastGameData(enable);
                }
            });
        }
    }

    public void setCustomSensorParameter(double a, double b) {
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.setCustomSensorParameter(a, b);
        }
    }

    /**
     * Logger is switched at once even when the plugin is missing; only the plugin's own debug flag
     * is queued.
     */
    public void openDebug(final boolean enable) {
        Logger.setEnabled(enable);
        // 如果mGamePlugin安装失败了，那么放入任务队列的任务不会调用。
        if (checkGamePluginInstallSuccess()) {
            mGamePluginImpl.openDebug(enable);
        } else {
            offer2DelayTask(new DelayTask("openDebug", 20) {
                @Override
                public void execute() {
                    mGamePluginImpl.openDebug(enable);
                }
            });
        }
    }


    /**
     * Throws IllegalArgumentException rather than returning null until init or setHostUrl has
     * recorded an Application; callers outside try blocks pass that exception on.
     */
    public Application getHostApplication() {
        if (mHostApplication == null) {
            throw new IllegalArgumentException("need call method [init()] first!");
        }
        return mHostApplication;
    }

    public boolean checkGamePluginInstallSuccess() {
        return checkGamePluginInstallSuccess(null);
    }

    /**
     * Both conditions are needed: the manager's view of the install and the impl reference
     * assigned in the install callback. Evaluation stops at a failing manager check, so
     * mGamePluginImpl is read only when that check passes.
     */
    private boolean checkGamePluginInstallSuccess(Object listener) {
        return mGamePluginManager.checkGamePlugin(listener) && mGamePluginImpl != null;
    }

    /**
     * Runs on the background task after the game plugin install was started. Each setter is
     * applied directly if crashCatch is loaded and queued on the crash plugin otherwise, and init
     * is issued last so it follows the tenant, version and domain settings.
     */
    private void initCatchCrashPlugin() {
        mCrashCatchPlugin.startInstall(null);

        // 崩溃插件尚未加载时，先放入其延迟任务队列
        ICrashCatch crashCatch = mCrashCatchPlugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setTenantId(mTenantKey);
        } else {
            mCrashCatchPlugin.addDelayTask(new SetTenantIdTask(mCrashCatchPlugin, "setTenantId", mTenantKey));
        }

        String contanierSdkVerName = getSDKVersion();
        crashCatch = mCrashCatchPlugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setContainerSdkVerName(contanierSdkVerName);
        } else {
            mCrashCatchPlugin.addDelayTask(new SetContainerSdkVerNameTask(mCrashCatchPlugin, "setContainerSdkVerName", contanierSdkVerName));
        }

        String contanierSdkVerCode = String.valueOf(getSDKVersionCode());
        crashCatch = mCrashCatchPlugin.crashCatch;
        if (crashCatch != null) {
            crashCatch.setContainerSdkVerCode(contanierSdkVerCode);
        } else {
            mCrashCatchPlugin.addDelayTask(new SetContainerSdkVerCodeTask(mCrashCatchPlugin, "setContainerSdkVerCode", contanierSdkVerCode));
        }

        crashCatch = mCrashCatchPlugin.crashCatch;
        if (crashCatch != null) {
            // The report domain given here is fixed and does not depend on the partner check in
            // the idle handler.
            crashCatch.setReportUrlDomain("https://paas-collect-partner.example");
        } else {
            mCrashCatchPlugin.addDelayTask(new SetReportUrlDomainTask(mCrashCatchPlugin, "setReportUrlDomain", "https://paas-collect-partner.example"));
        }

        crashCatch = mCrashCatchPlugin.crashCatch;
        if (crashCatch != null) {
            // A direct init returns here; otherwise an InitPluginTask is queued after the setter
            // tasks.
            crashCatch.init(mCrashCatchPlugin.pluginV2.getApplication());
            return;
        }
        mCrashCatchPlugin.addDelayTask(new InitPluginTask(mCrashCatchPlugin, "initCrashSdk"));
    }

    /**
     * The callback runs on whatever thread GamePluginManager reports from; only the final
     * forwarding to the caller's listener is posted to the main thread.
     */
    private void initGamePlugin(final WLPluginInstallListener listener) {
        mGamePluginManager.initPlugin(new WLPluginInstallListener() {

            @Override
            public void installPluginResult(final WLPluginInstallResult result) {
                // Only result code 110 is handled as an installed plugin; every other code takes
                // the failure branch.
                if (result.installResultCode == 110) {
                    // Both fields must be set before draining, since queued tasks call
                    // mGamePluginImpl and some read mGamePlugin.
                    mGamePlugin = mGamePluginManager.agilePlugin;
                    mGamePluginImpl = mGamePluginManager.gameImpl;

                    // 执行插件安装完成前缓存的延迟任务
                    GamePluginManager pluginManager = mGamePluginManager;
                    Logger.info(GamePluginManager.DELAY_TASK_TAG, "delayTaskList size\uff1a" + pluginManager.pendingTasks.size());
                    // The queue is locked while it is sorted and drained, so tasks run one by one
                    // on this thread in the order Collections.sort gives under DelayTask's own
                    // ordering. Pending listeners are cleared afterwards because their tasks have
                    // now run.
                    synchronized (pluginManager.pendingTasks) {
                        Collections.sort(pluginManager.pendingTasks);
                        while (!pluginManager.pendingTasks.isEmpty()) {
                            DelayTask task = pluginManager.pendingTasks.poll();
                            if (task != null) {
                                Logger.info(GamePluginManager.DELAY_TASK_TAG, "run task \uff1a" + task.getName());
                                task.run();
                            }
                        }
                        pluginManager.pendingListeners.clear();
                    }

                    // 插件自动更新
                    GamePluginManager updateManager = mGamePluginManager;
                    // Requests an automatic update at most once for this singleton:
                    // autoUpdateRequested is set before the request, so later install results skip
                    // it. Any exception is logged and does not stop the version reporting below.
                    try {
                        if (!updateManager.autoStart) {
                            Log.i(GamePluginManager.UPDATE_TAG, "plugin cannot auto update,because is false!!!");
                        } else if (updateManager.autoUpdateRequested) {
                            Log.d(GamePluginManager.UPDATE_TAG, "also excute autoUpdateRequest!!!!");
                        } else {
                            updateManager.autoUpdateRequested = true;
                            String updateTag = GamePluginManager.UPDATE_TAG;
                            Logger.info(updateTag, "start autoUpdateRequest");
                            AutoUpdateProtocol updateProtocol = ServiceLocator.get(AutoUpdateProtocol.class);
                            if (updateProtocol != null) {
                                updateProtocol.requestPluginUpdate(updateManager.hostApplication, updateManager.agilePlugin, new UpdateDecisionCallback(updateManager));
                            } else {
                                Log.w(updateTag, "WLCGPluginUpdateProtocol is null!");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(GamePluginManager.EXCEPTION_TAG, "autoUpdateRequest has exception:\n" + DeviceUtils2.getStackTrace(e));
                    }

                    // The game plugin's version details go to the crash plugin now that they are
                    // known, queued if crashCatch is still loading.
                    String gameSdkVerName = getGamePluginSDKVersion();
                    ICrashCatch crashCatch = mCrashCatchPlugin.crashCatch;
                    if (crashCatch != null) {
                        crashCatch.setGameSdkVerName(gameSdkVerName);
                    } else {
                        mCrashCatchPlugin.addDelayTask(new SetGameSdkVerNameTask(mCrashCatchPlugin, "setGameSdkVerName", gameSdkVerName));
                    }

                    String gameSdkVerCode = String.valueOf(getGamePluginSDKVersionCode());
                    crashCatch = mCrashCatchPlugin.crashCatch;
                    if (crashCatch != null) {
                        crashCatch.setGameSdkVerCode(gameSdkVerCode);
                    } else {
                        mCrashCatchPlugin.addDelayTask(new SetGameSdkVerCodeTask(mCrashCatchPlugin, "setGameSdkVerCode", gameSdkVerCode));
                    }

                    String gameSdkBaseVerCode = String.valueOf(getGamePluginSDKBaseVersionCode());
                    crashCatch = mCrashCatchPlugin.crashCatch;
                    if (crashCatch != null) {
                        crashCatch.setGameSdkBaseVerCode(gameSdkBaseVerCode);
                    } else {
                        mCrashCatchPlugin.addDelayTask(new SetGameSdkBaseVerCodeTask(mCrashCatchPlugin, "setGameSdkBaseVerCode", gameSdkBaseVerCode));
                    }
                } else {
                    // 游戏插件安装失败，清理待执行的任务和待返回结果的监听器
                    mGamePluginManager.failPendingListeners();
                }

                // Runs for success and failure alike, so a caller that supplied a listener always
                // hears the outcome on the main thread.
                ReportUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.installPluginResult(result);
                        }
                    }
                });

            }

            @Override
            public boolean equals(@Nullable Object obj) {
                return true;
            }
        });

    }

    /**
     * Every deferred game-plugin call funnels through GamePluginManager.offerTask; whether a task
     * is accepted is decided there.
     */
    private void offer2DelayTask(DelayTask task) {
        mGamePluginManager.offerTask(task);
    }

    /**
     * Ignored when the name is empty or listener is null. When the manager refuses new tasks, the
     * listener is not stored and an error is logged.
     */
    private void offer2ResultListeners(String name, Object listener) {
        GamePluginManager pluginManager = mGamePluginManager;
        if (!TextUtils.isEmpty(name) && listener != null) {
            if (pluginManager.isPendingInstall()) {
                pluginManager.pendingListeners.put(name, listener);
                return;
            }
            Logger.error(GamePluginManager.DELAY_TASK_TAG, "install plugin fail or cannot offer,[" + name + "]didnot offer2ResultListeners");
        }
    }

    /**
     * Holder idiom: INSTANCE is built eagerly when InstanceHolder is initialized, which the JVM
     * does once and thread-safely on first access.
     */
    public static final class InstanceHolder {
        public static final WLCGGameService INSTANCE = new WLCGGameService();

        public static WLCGGameService getInstance() {
            return INSTANCE;
        }
    }
}
