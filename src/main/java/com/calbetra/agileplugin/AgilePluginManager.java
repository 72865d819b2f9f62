/*
 * Manages a process-wide set of plugins for a host application. It registers them, installs them
 * through per-plugin task queues, records the outcomes and reschedules update checks.
 * initPluginInfo must run first: it reads the host's plugin list into mPluginList, replays any
 * install requests parked in mWaitPlugins, and sets up the dynamic-proxy component registry with
 * its memory-mapped mapping file. An install request becomes a PluginInstallTask posted to
 * TaskQueue under the plugin's name, and PluginInstallCallback then reports the outcome and starts
 * update scheduling. The manager's code reads and writes mPluginList and mWaitPlugins only while
 * holding the mPluginList lock, while update listeners are guarded by their own map's lock.
 */
package com.calbetra.agileplugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.mapping.ComponentRegistry;
import app.mapping.DynamicProxyHelper;
import app.mapping.MappingTable;
import app.mapping.ProxyManager;

import util.DebugMode;
import util.FileUtils;
import app.plugin.LogTagFactory;
import app.plugin.PluginUtils;
import app.plugin.ProcessUtils;

import com.calbetra.agileplugin.install.InstallMode;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import api.LoadingViewProvider;
import api.PluginInitListener;

import log.LogCallback;
import app.plugin.support.Logger;

import path.PathManager;
import path.PluginVersionStore;

import plugin.upgrade.UpgradeListener;

import net.HttpClient;

import threading.TaskQueue;
import threading.ThreadUtils;

import event.EventDispatcher;
import event.EventListener;
import event.EventMessage;

import model.InstallResult;
import model.PluginInfo;
import model.UpdateResult;

import error.PluginException;

public class AgilePluginManager {

    // 代表半小时的毫秒数
    private static final int HALF_HOUR = 30 * 60 * 1000;

    // 代表一小时的毫秒数
    private static final int ONE_HOUR = 60 * 60 * 1000;

    /**
     * 2 × 3,600,000 = 7,200,000 ms; this is the starting value of mUpdateDelayTime.
     */
    private static final int TWO_HOUR = 2 * ONE_HOUR;

    /**
     * volatile so that the double-checked locking in instance() never hands out a reference to a
     * partly constructed manager.
     */
    private static volatile AgilePluginManager instance = null;
    /**
     * Bound to the looper of the AgilePluginHandler thread started in the constructor. Update
     * retries and periodic checks posted here run one at a time off the main thread.
     */
    private Handler mHandler;
    /**
     * Read each time an UpdateTask is reposted, so a new value takes effect at the next
     * scheduling. A failed update waits half of it.
     */
    private int mUpdateDelayTime = TWO_HOUR;
    // 是否禁用自动更新插件
    boolean mDisableAutoUpdateAllPlugins = false;
    // 加载进度条自定义icon显示
    private LoadingViewProvider mLoadingViewProvider = null;
    // 保存初始化插件信息的异常信息。
    private PluginException mInitPluginException = null;

    /**
     * Passed to every AgilePlugin created in registerPlugin, including plugins registered later by
     * install(PluginInfo, ...). It stays null when the one-argument initPluginInfo was used.
     */
    private ClassLoader mHostClassLoader;

    /**
     * Becoming non-null is what marks initialisation as started: a second initPluginInfo call sees
     * it and returns. isFirstInstall and isNeedReinstall resolve plugin paths through it.
     */
    private Application mHostApplication;

    /**
     * Replaced wholesale by every registerPlugin call. After install(PluginInfo, ...) registers a
     * new plugin, it holds only that one-element list.
     */
    private List<PluginInfo> mPluginInfoList;
    // 是否已经出触发过初始化插件信息
    private boolean mHasInitPluginInfo = false;

    /**
     * Install requests for plugin names that were not registered yet before init ran.
     * registerPlugin replays each entry whose name has become known and removes it; the list is
     * only touched while holding the mPluginList lock.
     */
    private final List<PendingInstall> mWaitPlugins = new ArrayList<PendingInstall>();

    /**
     * Package-private so that PluginInstallCallback can notify these listeners. The lists inside
     * are changed from Runnables posted to TaskQueue, not under a lock.
     */
    ConcurrentHashMap<String, ArrayList<PluginInitListener>> mPluginInitListeners =
            new ConcurrentHashMap<String, ArrayList<PluginInitListener>>();
    /**
     * Adding, removing and notifying all synchronize on this map itself. Because it is a
     * ConcurrentHashMap, a null plugin name throws NullPointerException on lookup.
     */
    private final ConcurrentHashMap<String, ArrayList<UpgradeListener>> mPluginUpdateListeners =
            new ConcurrentHashMap<String, ArrayList<UpgradeListener>>();

    // 保存所有的插件信息
    private final HashMap<String, AgilePlugin> mPluginList = new HashMap<String, AgilePlugin>();

    // 保存安装失败的插件信息
    HashMap<String, InstallResult> mInstallFailPluginMaps = new HashMap<String, InstallResult>();

    // 保存升级成功未生效的插件信息
    private ArrayList<UpdateResult> mUpdatePluginList = new ArrayList<UpdateResult>();

    // 禁用自动更新的插件列表
    HashSet<String> mDisableAutoUpdatePlugins =
            new HashSet<String>();


    private AgilePluginManager() {
        // A dedicated looper thread keeps delayed update work off the caller's thread.
        HandlerThread handlerThread = new HandlerThread("AgilePluginHandler");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 添加插件信息, 仅仅提供给host
     *
     * @param hostApplication
     */
    private void addPluginInfo(Application hostApplication, ClassLoader classLoader) {
        Logger.debug(LogTagFactory.tagFor("init"), "add plugin info for application: "
                + hostApplication + ", classloader: " + classLoader);

        List<PluginInfo> pluginList = null;
        try {
            // Any exception from reading the list or registering it is stored as code -300 instead
            // of being thrown. A later install of an unknown plugin wraps it as the cause of its
            // -301 error.
            pluginList = PluginUtils.readPluginList(hostApplication);
            registerPlugin(pluginList, hostApplication, classLoader);
        } catch (Exception e) {
            mInitPluginException = new PluginException(-300, e);
        }
    }

    /**
     * 安装插件，下载更新等统一操作
     *
     * @param pluginName    插件的名称
     * @param installMode   插件安装的模式
     * @param initListener  初始化监听器
     * @param updateListener 更新监听器
     */
    private void installPlugin(String pluginName, InstallMode installMode,
            PluginInitListener initListener, UpgradeListener updateListener) {

        // The lookup takes the map lock, but the install work below runs outside it.
        AgilePlugin agilePlugin;
        synchronized (mPluginList) {
            agilePlugin = mPluginList.get(pluginName);
        }
        // Unknown name: the failure is reported straight away and nothing is queued. The -301
        // error carries mInitPluginException as its cause, which is null if reading the plugin
        // list succeeded.
        if (agilePlugin == null) {
            Logger.debug(LogTagFactory.tagFor(pluginName),
                    "install plugin fail, can not find the plugin.");
            InstallResult result = new InstallResult(pluginName);
            PluginException
                    pluginException =
                    new PluginException(-301, mInitPluginException);
            result.setError(pluginException.exceptionId, pluginException);
            result.failCount++;

            if (initListener != null) {
                initListener.onInitFailure(result);
            }
            // Uses the same event type 4 that PluginInstallCallback sends with real install
            // results.
            EventDispatcher.dispatch(
                    EventMessage.create(pluginName, 4, result));
            return;
        }

        // Type 6 is sent with the plugin's current install result before the task is queued.
        EventDispatcher.dispatch(
                EventMessage.create(pluginName, 6,
                        agilePlugin.getInstallResult()));
        // Keyed by plugin name so that work for one plugin goes to that plugin's queue. The task
        // registers both listeners before it decides whether to install.
        TaskQueue.post(pluginName,
                new PluginInstallTask(this, agilePlugin, initListener, updateListener, installMode,
                        pluginName));
    }

    public static AgilePluginManager instance() {

        // The unlocked check avoids locking once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (AgilePluginManager.class) {
                if (instance == null) {
                    instance = new AgilePluginManager();
                }
            }
        }

        return instance;
    }


    /**
     * 注册插件
     *
     * @param pluginInfos     需要注册的插件列表
     * @param hostApplication 宿主的application
     * @param classLoader
     */
    private void registerPlugin(List<PluginInfo> pluginInfos, Application hostApplication,
            ClassLoader classLoader) {

        // Registration and the replay of pending installs share one lock. installPlugin takes the
        // same lock again, which works because Java monitors are re-entrant.
        synchronized (mPluginList) {
            mPluginInfoList = pluginInfos;
            for (PluginInfo pluginInfo : pluginInfos) {
                // An already registered name keeps its existing AgilePlugin and state. If a name
                // appears twice in the list, the first entry wins.
                if (!mPluginList.containsKey(pluginInfo.name)) {
                    AgilePlugin agilePlugin = new AgilePlugin(classLoader, hostApplication,
                            pluginInfo.name, pluginInfo);
                    mPluginList.put(pluginInfo.name, agilePlugin);
                }
            }

            // Entries whose plugin is still unknown stay queued for a later registration. The
            // iterator's remove is used so that the list can shrink while it is being walked.
            Iterator<PendingInstall> iterator = mWaitPlugins.iterator();
            while (iterator.hasNext()) {
                PendingInstall pendingInstall = iterator.next();
                if (mPluginList.containsKey(pendingInstall.pluginName)) {
                    installPlugin(pendingInstall.pluginName, pendingInstall.installMode,
                            pendingInstall.initListener, pendingInstall.updateListener);
                    iterator.remove();
                }
            }
        }
    }

    public void addPluginInitListener(final String pluginName, final PluginInitListener listener) {
        // An empty name or a null listener is ignored without any callback.
        if (TextUtils.isEmpty(pluginName) || listener == null) {
            return;
        }

        TaskQueue.post(pluginName, new Runnable() {
            @Override
            public void run() {
                // dispatch=true: if the plugin has already failed, this listener gets
                // onInitFailure at once instead of waiting for another attempt.
                addPluginInitListener(pluginName, listener, true);
            }
        });
    }

    /**
     * 添加插件升级监听器，当新版插件拉取下来或者出错的时候能够收到通知
     *
     * @param pluginName 插件的名称
     * @param listener   回调的监听器
     */
    public void addPluginUpdateListener(final String pluginName,
            final UpgradeListener listener) {

        // A null listener is dropped. Adding the same listener twice for a name is ignored by the
        // contains check below.
        if (listener == null) {
            return;
        }

        synchronized (mPluginUpdateListeners) {
            ArrayList<UpgradeListener> arrayList = null;
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                arrayList = mPluginUpdateListeners.get(pluginName);
                if (arrayList != null && arrayList.contains(listener)) {
                    return;
                }
            }

            if (mPluginUpdateListeners.containsKey(pluginName)) {
                arrayList = mPluginUpdateListeners.get(pluginName);
            }
            // No list yet for this name: one is created and stored before the listener is added.
            if (arrayList == null) {
                arrayList = new ArrayList<UpgradeListener>();
                mPluginUpdateListeners.put(pluginName, arrayList);
            }

            arrayList.add(listener);
        }
    }

    public boolean bindService(PluginInfo info, Intent service, ServiceConnection serviceConn,
            int flags, Context context) {
        // Delegates to the dynamic-proxy helper, which uses the registry set up in initPluginInfo.
        return DynamicProxyHelper.bindProxyService(info, service, serviceConn, flags, context);
    }

    /**
     * 查询插件的安装状态
     *
     * @param pluginName 插件的名称
     * @return 插件的安装状态
     */
    public int checkPluginState(String pluginName) {
        // A null name is treated the same as an unregistered plugin and reported as waiting to
        // install.
        if (pluginName == null) {
            return AgilePlugin.STATE_WAIT_INSTALL;
        }

        AgilePlugin agilePlugin;
        synchronized (mPluginList) {
            agilePlugin = mPluginList.get(pluginName);
        }
        if (agilePlugin == null) {
            return AgilePlugin.STATE_WAIT_INSTALL;
        }

        return agilePlugin.getInstallState();
    }

    /**
     * uri转换
     */
    public Uri contentResolverUriConvert(String pluginName, Uri originalURI) {
        // For an unregistered plugin the URI is returned unchanged. Otherwise it is mapped against
        // that plugin's info.
        AgilePlugin agilePlugin = getPlugin(pluginName);
        if (agilePlugin == null) {
            return originalURI;
        }
        return DynamicProxyHelper.mapProviderUri(agilePlugin.getPluginInfo(), originalURI);
    }

    public void deleteInvalidPluginPath(Context context) {
        // Collects the four directories under the internal root that must survive.
        HashSet<String> excludes = new HashSet<String>();
        excludes.add(PathManager.internal(context).getPluginsDir());
        excludes.add(PathManager.internal(context).getCacheDir());
        excludes.add(PathManager.internal(context).getLibDir());
        excludes.add(PathManager.internal(context).getMappingDir());
        // 保留以上目录，删除根目录下的其他数据。
        FileUtils.deleteContents(PathManager.internal(context).getRootDir(), excludes);
    }

    /**
     * 禁用自动更新的插件
     *
     * @param pluginName
     */
    public void disableAutoUpdatePlugin(String pluginName) {
        // Plain HashSet with no lock; PluginInstallCallback checks it only after an install
        // finishes. An UpdateTask that is already scheduled keeps rescheduling itself, and
        // updatePlugin and updatePlugins do not consult it.
        mDisableAutoUpdatePlugins.add(pluginName);
    }

    /**
     * 禁用所有插件的自动更新
     */
    public void disableAutoUpdatePlugins() {
        // Like the per-plugin set, this only stops the update that PluginInstallCallback would
        // start after an install. It does not cancel tasks already posted.
        mDisableAutoUpdateAllPlugins = true;
    }

    /**
     * 获取agileplugin列表
     *
     * @return
     */
    @Deprecated
    public List<AgilePlugin> getAllAgilePlugins() {
        synchronized (mPluginList) {
            // The copy is taken under the lock, so callers may iterate it while registrations
            // continue.
            return new ArrayList<AgilePlugin>(mPluginList.values());
        }
    }

    /**
     * 获取输出插件的信息
     *
     * @return 插件信息列表
     */
    public List<AgilePlugin> getAllPlugins() {
        synchronized (mPluginList) {
            return new ArrayList<AgilePlugin>(mPluginList.values());
        }
    }

    /**
     * 获取指定插件管理器启动插件的外部空间磁盘占用。
     */
    public long getExternalDiskUsage(Context context, String pluginName) {
        // External footprint is the size of the plugin's install path plus the recursive size of
        // its data directory. The internal variant below does the same.
        long total = 0;
        total += FileUtils.fileSize(PathManager.external(context).getPluginDir(pluginName));
        total += FileUtils.dirSize(PathManager.external(context).getPluginDataDir(pluginName));
        return total;
    }

    public Application getHostApplication() {
        return mHostApplication;
    }

    /**
     * 获取安装失败的插件
     *
     * @return
     */
    public HashMap<String, InstallResult> getInstallFailPlugins() {
        // Returns the live map, not a copy. PluginInstallCallback writes to it without a lock.
        return mInstallFailPluginMaps;
    }

    /**
     * 获取指定应用内部存储空间占用。
     */
    public long getInternalDiskUsage(Context context, String pluginName) {
        long total = 0;
        total += FileUtils.fileSize(PathManager.internal(context).getPluginDir(pluginName));
        total += FileUtils.dirSize(PathManager.internal(context).getPluginDataDir(pluginName));
        return total;
    }

    public LoadingViewProvider getLoadingViewProvider() {
        return mLoadingViewProvider;
    }

    public AgilePlugin getPlugin(String pluginName) {
        synchronized (mPluginList) {
            return mPluginList.get(pluginName);
        }
    }

    public List<PluginInfo> getPluginInfoList() {
        return mPluginInfoList;
    }

    public ArrayList<UpdateResult> getUpdatePluginList() {
        // Live list; UpdateTask adds to it while synchronized on it, but this getter and hasUpdate
        // read it without that lock.
        return mUpdatePluginList;
    }

    /**
     * 判断插件管理器是否有安装失败的插件
     *
     * @return
     */
    public boolean hasInstallFail() {
        return mInstallFailPluginMaps.size() > 0;
    }

    /**
     * 判断插件管理器中是否有插件的新版本。
     *
     * @return true：有，false：无。
     */
    public boolean hasUpdate() {
        return mUpdatePluginList.size() > 0;
    }

    public void initPluginInfo(Application application) {
        // Passes a null host class loader to every plugin registered by this initialisation.
        initPluginInfo(application, null);
    }

    /**
     * 比较pluginInfo和当前生效版本中的signature是否一致，首次安装或不一致时需要重新安装插件
     *
     * @param pluginInfo PluginInfo对象
     * @return
     */
    public boolean isNeedReinstall(PluginInfo pluginInfo) {
        // Without a name or signature the answer is false, so no reinstall is requested.
        if (pluginInfo == null || pluginInfo.name == null  || pluginInfo.signature == null) {
            return false;
        }
        if (isFirstInstall(pluginInfo.name)) {
            return true;
        }
        // The stored check code is compared with the expected signature. If nothing could be read
        // and null comes back, equals fails and the method returns true.
        String signatureInf = PluginUtils.readCheckCode(mHostApplication, PathManager.internal(
                mHostApplication).getSignaturePath(pluginInfo.name));
        if (!pluginInfo.signature.equals(signatureInf)) {
            return true;
        }
        return false;
    }

    public void initPluginInfo(final Application hostApplication,
            final ClassLoader hostClassLoader) {

        // Only the first call initialises; later calls log and return without touching the
        // registry or the mapping file.
        if (mHostApplication != null) {
            Log.e(LogTagFactory.tagFor("init"), "had init plugin info...");
            return;
        }

        // Runtime init and the host fields are set before addPluginInfo so that plugins created
        // during registration can see them.
        AgileHostRuntime.init(hostApplication);
        mHostApplication = hostApplication;
        mHostClassLoader = hostClassLoader;
        addPluginInfo(hostApplication, hostClassLoader);
        // From here on, install(String, ...) no longer parks unknown names. It sends them to
        // installPlugin, which fails with -301.
        mHasInitPluginInfo = true;

        PackageInfo hostAppPackageInfo = null;
        try {
            PackageInfo activitiesPackageInfo = null;
            PackageInfo componentPackageInfo = null;

            // Three lookups with different flags; their component arrays are merged below into the
            // one PackageInfo that carries the meta-data.
            hostAppPackageInfo =
                    hostApplication.getPackageManager().getPackageInfo(
                            hostApplication.getPackageName(),
                            PackageManager.GET_META_DATA);
            activitiesPackageInfo =
                    hostApplication.getPackageManager().getPackageInfo(
                            hostApplication.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            componentPackageInfo =
                    hostApplication.getPackageManager().getPackageInfo(
                            hostApplication.getPackageName(),
                            PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                                    | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
            hostAppPackageInfo.activities = activitiesPackageInfo.activities;
            hostAppPackageInfo.services = componentPackageInfo.services;
            hostAppPackageInfo.receivers = componentPackageInfo.receivers;
            hostAppPackageInfo.providers = componentPackageInfo.providers;

            // 记录宿主的进程名和组件，供动态代理使用
            ComponentRegistry registry = ProxyManager.getInstance().registry;
            String packageName = registry.packageName = hostAppPackageInfo.packageName;
            ApplicationInfo applicationInfo = hostAppPackageInfo.applicationInfo;
            String processName = applicationInfo.processName;
            // The host's main process name, falling back to the package name; every proxy process
            // name is built from it.
            registry.defaultProcessName = processName != null ? processName : packageName;
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    // Colon-separated process suffixes from the manifest meta-data. Example with
                    // default process "host" and value "p:b:a": "host:b" and "host:a" are added,
                    // the list is sorted, then "host:p" is inserted at index 0, giving [host:p,
                    // host:a, host:b].
                    String proxyProcesses = metaData.getString("agile_dynamic_proxy_processes");
                    if (proxyProcesses != null && proxyProcesses.length() > 0) {
                        String[] suffixes = proxyProcesses.split(":");
                        if (suffixes.length > 0) {
                            // 第一个代理进程固定排在首位，其余按名称排序
                            for (int i = 1; i < suffixes.length; i++) {
                                registry.processNames.add(registry.defaultProcessName + ":" + suffixes[i]);
                            }
                            // The sort covers the whole processNames list, not just the entries
                            // added in this loop.
                            Collections.sort(registry.processNames);
                            registry.processNames.add(0, registry.defaultProcessName + ":" + suffixes[0]);
                        }
                    }
                }
            }
            // Registers the host's declared activities, services and providers so that the proxy
            // helpers can route plugin components to them.
            registry.registerActivities(hostAppPackageInfo.activities);
            registry.registerServices(hostAppPackageInfo.services);
            registry.registerProviders(hostAppPackageInfo.providers);
            MappingTable componentStore = registry.componentStore;
            // One slot per proxy process plus 5: three proxy processes give 8, and baseOffset is
            // advanced by the same 8.
            int slotCount = componentStore.slotCount = registry.processNames.size() + 5;
            componentStore.baseOffset += slotCount;
            MappingTable mappingTable = registry.componentStore;
            String mappingDir = PathManager.internal(mHostApplication).getMappingDir();
            RandomAccessFile mappingFile = null;
            try {
                // A 32,768-byte file in the mapping directory is mapped read-write. The channel
                // and buffer are kept on the table, and checkAndReset is called on the mapped
                // contents.
                mappingFile = new RandomAccessFile(mappingDir + "/dynamic_mapping.mmap", "rw");
                mappingFile.setLength(32768L);
                mappingTable.buffer = (mappingTable.channel = mappingFile.getChannel())
                        .map(FileChannel.MapMode.READ_WRITE, 0L, 32768L);
                mappingTable.checkAndReset();
            } catch (Exception e) {
                // On failure the file is closed and the error logged; initialisation still goes on
                // without the mapping.
                if (mappingFile != null) {
                    try {
                        mappingFile.close();
                    } catch (Exception ignored) {
                    }
                }
                Logger.error(MappingTable.TAG, "init dynamic mapping fail: ", e);
            }
            Log.e(LogTagFactory.tagFor("initPlugin"), "init dynamic plugin manager success!");
        } catch (Exception e) {
            // Any failure while reading package info or filling the registry is only logged. The
            // plugin list is already registered and mHasInitPluginInfo is already true.
            Log.e(LogTagFactory.tagFor("initPlugin"), "init dynamic plugin manager error: ", e);
        }
    }

    /**
     * @param info             PluginInfo对象，不能为null，必须有效
     * @param initListener     安装插件回调
     * @param upgradeListener  升级插件回调，可以为null
     */
    public void install(PluginInfo info, PluginInitListener initListener,
            UpgradeListener upgradeListener) {
        // Defaults to INSTALL_APPLICATION mode.
        install(info, InstallMode.INSTALL_APPLICATION, initListener, upgradeListener);
    }

    /**
     * 插件是否首次安装
     *
     * @param name 插件名字
     * @return
     */
    public boolean isFirstInstall(String name) {
        // Resolves the install directory of the version recorded in PluginVersionStore for this
        // name.
        String pluginPath = PathManager.internal(mHostApplication).getPluginPath(name, PluginVersionStore.getVersion(mHostApplication, name));
        File file = new File(pluginPath);
        File[] files = file.listFiles();
        // listFiles gives null when the path is missing or not a directory, and that case returns
        // false. Only an existing, empty directory counts as a first install.
        if (files == null) {
            return false;
        }
        return files.length <= 0;
    }

    /**
     * @param name 插件的名称
     * @return true: 需要重新安装
     */
    public boolean isNeedReinstall(String name) {
        // An unregistered name never needs a reinstall.
        AgilePlugin plugin = getPlugin(name);
        if (plugin != null) {
            return isNeedReinstall(plugin.getPluginInfo());
        }
        return false;
    }

    public boolean isPluginReady(String pluginName) {
        return checkPluginState(pluginName) == AgilePlugin.STATE_INSTALLED;
    }


    public void recycleDynamicComponent(Context context) {
        // First stops the services and kills the processes named in the registry's proxy list,
        // then empties the component mapping table.
        ProcessUtils.stopServicesAndKillProcesses(context,
                ProxyManager.getInstance().registry.processNames);
        MappingTable proxyMaps = ProxyManager.getInstance().registry.componentStore;
        if (proxyMaps != null) {
            proxyMaps.clear();
        }
    }

    /**
     * 移除安装回调监听器
     *
     * @param pluginName 插件的名称
     * @param listener   回调的监听器
     */
    public void removePluginInitListener(final String pluginName,
            final PluginInitListener listener) {

        AgilePlugin agilePlugin;
        synchronized (mPluginList) {
            agilePlugin = mPluginList.get(pluginName);
        }
        // Nothing happens for an unregistered plugin or a null listener.
        if (agilePlugin != null) {
            if (listener != null) {
                // Removal is posted to TaskQueue under the plugin's name, the same queue the
                // public add uses, rather than changing the list on the caller's thread.
                TaskQueue.post(pluginName, new Runnable() {
                    @Override
                    public void run() {
                        if (mPluginInitListeners.containsKey(pluginName)) {
                            ArrayList<PluginInitListener> arrayList =
                                    mPluginInitListeners.get(pluginName);
                            if (arrayList != null) {
                                arrayList.remove(listener);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 移除升级回调监听器
     *
     * @param pluginName 插件的名称
     * @param listener   回调的监听器
     */
    public void removePluginUpdateListener(String pluginName, UpgradeListener listener) {
        // Takes the same lock as adding and notifying, so a listener cannot be removed halfway
        // through a notification loop.
        synchronized (mPluginUpdateListeners) {
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                ArrayList<UpgradeListener> arrayList = mPluginUpdateListeners.get(pluginName);
                if (arrayList != null) {
                    arrayList.remove(listener);
                }
            }
        }
    }

    public void setDebugMode(boolean enable) {
        DebugMode.setEnabled(enable);
    }

    /**
     * 设置事件监听器
     *
     * @param listener 事件监听器
     */
    public void setEventListener(EventListener listener) {
        EventDispatcher.setListener(listener);
    }

    public void setLoadingViewProvider(LoadingViewProvider loadingViewProvider) {
        mLoadingViewProvider = loadingViewProvider;
    }

    /**
     * 设置日志打印接口
     */
    public void setLogout(LogCallback print) {
        Logger.setLogCallback(print);
    }

    public void setUpdateDelayTime(int delayTime) {
        // Example: 3,600,000 gives hourly periodic checks and a 1,800,000 ms wait after a failed
        // update.
        this.mUpdateDelayTime = delayTime;
    }

    /**
     * 启动插件的Activity
     *
     * @param pluginInfo 插件信息
     */
    public void startActivity(PluginInfo pluginInfo, Intent intent, Context context) {
        startActivity(pluginInfo, intent, context, null);
    }

    public void startActivityForResult(PluginInfo pluginInfo, Activity activity, Intent intent,
            int requestCode, Bundle options) {
        DynamicProxyHelper.startPluginActivityForResult(pluginInfo, activity, intent, requestCode,
                options);
    }

    /**
     * 启动插件的服务
     */
    public ComponentName startService(PluginInfo info, Intent intent, Context context) {
        return DynamicProxyHelper.startProxyService(info, intent, context);
    }

    /**
     * 卸载：将插件安装目录和插件对应的sharedPreference存储文件以及插件内置数据目录删除
     *
     * @param context    上下文
     * @param pluginName 插件名字
     * @return 是否卸载成功
     */
    public boolean uninstallPlugin(Context context, String pluginName) {
        // Null input returns false before anything is deleted.
        if (context == null || pluginName == null) {
            return false;
        }

        Log.e("APlugin", "uninstall plugin: " + pluginName);

        AgilePlugin agilePlugin = getPlugin(pluginName);
        if (agilePlugin != null) {
            // 插件不处于未初始化状态时，不能卸载插件
            if (agilePlugin.getInstallState() != AgilePlugin.STATE_WAIT_INSTALL) {
                return false;
            }
        }

        // 删除插件的sharedPreference文件。
        File prefDir = new File(context.getFilesDir().getParentFile(), "shared_prefs");
        // The prefix swaps dots for underscores: a plugin named "a.b" has its files matching
        // "agile_plugin_a_b_" removed.
        boolean result = FileUtils.deleteByPrefix(prefDir, "agile_plugin_"
                + pluginName.replace(".", "_") + "_");
        // 删除插件的安装目录。
        result = result && FileUtils.deleteDir(PathManager.internal(context).getPluginDir(pluginName), null);
        // 删除插件的内置数据目录。
        result = result && FileUtils.deleteContents(PathManager.internal(context).getPluginDataDir(pluginName), null);
        // 删除插件的外置数据目录。
        result = result && FileUtils.deleteDir(PathManager.external(context).getPluginDir(pluginName), null);
        result = result && FileUtils.deleteContents(PathManager.external(context).getPluginDataDir(pluginName), null);
        // 删除插件的opt目录
        result = result && FileUtils.deleteDir(PathManager.internal(context).getPluginOptDir(pluginName), null);
        return result;
    }

    /**
     * 更新插件
     *
     * @param pluginName 插件的名称
     */
    public void updatePlugin(String pluginName) {
        // An unknown name is ignored. The auto-update disable flags are not checked on this path.
        AgilePlugin plugin;
        synchronized (mPluginList) {
            plugin = mPluginList.get(pluginName);
        }
        if (plugin != null) {
            updatePlugin(plugin);
        }
    }

    /**
     * 更新所有插件
     */
    public void updatePlugins() {
        Collection<AgilePlugin> agilePlugins;
        synchronized (mPluginList) {
            // The snapshot is taken under the lock, and updatePlugin then runs outside it for each
            // entry.
            agilePlugins = new ArrayList<AgilePlugin>(mPluginList.values());
        }
        for (AgilePlugin agilePlugin : agilePlugins) {
            updatePlugin(agilePlugin);
        }
    }

    /**
     * 已废弃，空实现。
     */
    @Deprecated
    public void initGlobalParams(String globalValName, String globalVal, String globalKey) {
    }

    /**
     * 启动插件的Activity
     *
     * @param pluginInfo 插件信息
     */
    public void startActivity(PluginInfo pluginInfo, Intent intent, Context context,
            Bundle options) {

        DynamicProxyHelper.startPluginActivityWithOptions(pluginInfo, intent, context, options);
    }

    final void addPluginInitListener(String pluginName, PluginInitListener listener,
            boolean dispatch) {
        // Called by the public add, with dispatch=true, and by PluginInstallTask, with
        // dispatch=false.
        if (listener == null) {
            return;
        }

        ArrayList<PluginInitListener> arrayList = null;
        // A listener that is already registered for this name is neither notified again nor added
        // again.
        if (mPluginInitListeners.containsKey(pluginName)) {
            arrayList = mPluginInitListeners.get(pluginName);
            if (arrayList != null && arrayList.contains(listener)) {
                return;
            }
        }

        AgilePlugin agilePlugin;
        synchronized (mPluginList) {
            agilePlugin = mPluginList.get(pluginName);
        }
        if (agilePlugin != null) {
            int state = agilePlugin.getInstallState();
            // Already installed: the listener gets onInitSuccess at once and is not stored.
            if (state == AgilePlugin.STATE_INSTALLED) {
                listener.onInitSuccess(agilePlugin.getInstallResult());
                return;
            }
            // A failed plugin notifies immediately only when dispatch is true. When
            // PluginInstallTask adds with false, the listener is stored and hears the result of
            // the reinstall that follows.
            if (state == AgilePlugin.STATE_INSTALL_FAIL && dispatch) {
                listener.onInitFailure(agilePlugin.getInstallResult());
                return;
            }
            // A paused install notifies onInitSuspend and still stores the listener for the final
            // result.
            if (state == AgilePlugin.STATE_INSTALL_PAUSE) {
                listener.onInitSuspend(agilePlugin.getInstallResult());
            }
        }

        // Get-or-create is done without a lock; it relies on callers making these calls through
        // TaskQueue.
        if (mPluginInitListeners.containsKey(pluginName)) {
            arrayList = mPluginInitListeners.get(pluginName);
        }
        if (arrayList == null) {
            arrayList = new ArrayList<PluginInitListener>();
            mPluginInitListeners.put(pluginName, arrayList);
        }

        arrayList.add(listener);
    }

    void updatePlugin(AgilePlugin plugin) {
        // Each call builds a new UpdateTask, and it is this task object that later reposts itself
        // on mHandler.
        UpdateTask updateTask = new UpdateTask(plugin);
        if (HttpClient.isNetworkAvailable(plugin.getBaseApplication())) {
            // 延迟100毫秒执行更新。
            ThreadUtils.runDelayed(updateTask, 100);
        } else {
            // Without a network the update is deferred on mHandler. When it fires, UpdateTask.run
            // calls plugin.update() without checking the network again.
            Logger.debug(LogTagFactory.tagFor(plugin.getPluginName()),
                    "network is unavailable, try again...");
            if (updateTask.retryCount < 5) {
                updateTask.retryCount++;
                // 5次快速尝试,每次15秒.
                mHandler.postDelayed(updateTask, 15000);
            } else {
                // 按更新间隔重试
                mHandler.postDelayed(updateTask, mUpdateDelayTime);
            }
        }
    }

    /**
     * 安装插件
     *
     * @param pluginInfo      PluginInfo对象，不能为null，必须有效
     * @param installMode     设置安装模式
     * @param initListener    安装插件回调
     * @param updateListener 升级插件回调，可以为null
     */
    public void install(PluginInfo pluginInfo, InstallMode installMode,
            PluginInitListener initListener, UpgradeListener updateListener) {
        synchronized (mPluginList) {
            // Registers an unknown PluginInfo on the spot with the host application and class
            // loader, which are still null before init. pluginInfo must not be null. Because the
            // name is now known, the string overload below never parks it.
            if (!mPluginList.containsKey(pluginInfo.name)) {
                List<PluginInfo> pluginInfoList = new ArrayList<PluginInfo>(1);
                pluginInfoList.add(pluginInfo);
                registerPlugin(pluginInfoList, mHostApplication, mHostClassLoader);
            }
        }
        install(pluginInfo.name, installMode, initListener, updateListener);
    }

    /**
     * 安装插件，此时会触发插件的初始化，且会下载插件的更新
     *
     * @param name           插件的名称
     * @param initListener   初始化回调的监听器
     * @param updateListener 升级的监听器
     */
    public void install(String name, PluginInitListener initListener,
            UpgradeListener updateListener) {
        install(name, InstallMode.INSTALL_APPLICATION, initListener, updateListener);
    }

    /**
     * 安装插件，此时会触发插件的安装，且会下载插件的更新
     *
     * @param pluginName    插件的名称
     * @param installMode   插件安装的模式
     * @param initListener  初始化回调的监听器
     * @param updateListener 升级的监听器
     */
    public void install(String pluginName, InstallMode installMode,
            PluginInitListener initListener, UpgradeListener updateListener) {

        synchronized (mPluginList) {
            // Parked only when the name is unknown and init has not been triggered yet.
            // registerPlugin replays the request once init registers that name.
            if (!mPluginList.containsKey(pluginName) && !mHasInitPluginInfo) {
                PendingInstall pendingInstall =
                        new PendingInstall(pluginName, installMode, initListener, updateListener);
                mWaitPlugins.add(pendingInstall);
                return;
            }
        }
        installPlugin(pluginName, installMode, initListener, updateListener);
    }


    /**
     * 定时更新插件
     */
    public final class UpdateTask implements Runnable {

        /**
         * Counts the 15-second network retries chosen in updatePlugin for this task object.
         */
        public int retryCount = 0;

        public AgilePlugin plugin;

        public UpdateTask(AgilePlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public final void run() {
            // plugin.update() runs on whichever thread fires this task: ThreadUtils or the
            // mHandler thread.
            UpdateResult updateResult = plugin.update();
            String pluginName = updateResult.pluginName;

            // -2 ends the cycle. There is no reschedule, no listener call and no event.
            if (updateResult.resultCode == -2) {
                return;
            }
            if (updateResult.resultCode == -1) {
                Logger.error(LogTagFactory.tagFor(pluginName),
                        "update plugin fail, error code: " + updateResult.errorCode,
                        updateResult.exception);
                // removeCallbacks first so that mHandler never holds two pending copies of this
                // task. A failure retries after half the interval: with the default, 3,600,000 ms.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, (mUpdateDelayTime / 2));

                synchronized (mPluginUpdateListeners) {
                    ArrayList<UpgradeListener>
                            upgradeListeners =
                            mPluginUpdateListeners.get(pluginName);
                    if (upgradeListeners != null) {
                        for (UpgradeListener upgradeListener : upgradeListeners) {
                            upgradeListener.onFailure(updateResult);
                        }
                    }
                }
                EventDispatcher.dispatch(EventMessage.create(pluginName,
                        5, updateResult));
                return;
            }
            Logger.info(LogTagFactory.tagFor(pluginName), "update plugin success.");
            // Result 1 with pendingUpgrade is recorded for the host and is not rescheduled, so
            // periodic checks for this plugin stop. Any other result checks again after the full
            // interval.
            if (updateResult.resultCode == 1 && updateResult.pendingUpgrade) {
                // 更新成功的插件
                synchronized (mUpdatePluginList) {
                    mUpdatePluginList.add(updateResult);
                }
            } else {
                // 按更新间隔再次检查更新
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, mUpdateDelayTime);
            }
            // Failure and success both send event type 5. Only the listener method differs.
            synchronized (mPluginUpdateListeners) {
                ArrayList<UpgradeListener> upgradeListeners = mPluginUpdateListeners.get(pluginName);
                if (upgradeListeners != null) {
                    for (UpgradeListener upgradeListener : upgradeListeners) {
                        upgradeListener.onSuccess(updateResult);
                    }
                }
            }
            EventDispatcher.dispatch(EventMessage.create(pluginName,
                    5, updateResult));
        }
    }


    /**
     * 等待执行的插件安装信息
     *
     */
    public final static class PendingInstall {

        public InstallMode installMode;
        public String pluginName;
        public PluginInitListener initListener;
        public UpgradeListener updateListener;

        public PendingInstall(String name, InstallMode mode, PluginInitListener init,
                UpgradeListener upgrade) {
            pluginName = name;
            initListener = init;
            updateListener = upgrade;
            installMode = mode;
        }

        /**
         * Equality uses only pluginName: two requests for the same plugin compare equal whatever
         * their mode or listeners.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof PendingInstall)) {
                return false;
            }
            PendingInstall pendingInstall = (PendingInstall) obj;
            if (pluginName == null) {
                return pendingInstall.pluginName == null;
            }
            return pluginName.equals(pendingInstall.pluginName);
        }
    }

}
