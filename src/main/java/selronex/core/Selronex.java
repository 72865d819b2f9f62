/*
 * Singleton entry point for the patch runtime, and init must run first. init stores the Config,
 * sets up event reporting, installs a crash handler that receives the previous default one,
 * creates the PatchStore and PatchManager, hands both to the PatchHost and starts the manager.
 * Patches are installed through installPatch, or through delegateInstallPatch, which lets the host
 * decide when to supply a file. mPatchActionListener turns the manager's install, degrade and
 * uninstall callbacks into SelronexEvent reports.
 */
package selronex.core;

import com.landaren.hotfix.runtime.event.SelronexEvent;

import app.crash3.PatchCrashHandler;
import event.EventReporter;
import patch.PatchInfo;
import patch.PatchManager;
import patch.PatchSupervisor;
import storage.DebugLog;
import storage.PatchStore;

import java.io.File;

public class Selronex {

    private static Selronex sInstance;

    /**
     * Static, and set at the start of init rather than after it completes.
     */
    private static boolean sInit;

    private Config mConfig;

    private PatchManager mPatchManager;

    private Selronex() {
    }

    private void checkInit() {
        if (!sInit) {
            throw new RuntimeException("please call Selronex.instance().init() first.");
        }
    }

    public static Selronex instance() {
        // The second null check inside the class lock stops two threads racing on the first call
        // from creating separate instances.
        if (sInstance == null) {
            synchronized (Selronex.class) {
                if (sInstance == null) {
                    sInstance = new Selronex();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取当前已安装的修复。
     *
     * @return 返回当前已安装修复的修复信息
     */
    public PatchInfo currentPatch() {
        // Like the degrade and uninstall methods, this skips checkInit, so before init
        // mPatchManager is null and the call throws a NullPointerException.
        return mPatchManager.getCurrentPatch();
    }

    /**
     * 降级已安装的修复包。
     */
    public void degradeInstalledPatch() {
        mPatchManager.degradeInstalledPatch();
    }

    /**
     * 将安装修复操作委托给 PatchHost。该操作会触发 PatchHost 安装流程回调。
     */
    public void delegateInstallPatch(final InstallCallback callback) {
        checkInit();
        final PatchHost patchHost = mConfig.patchHost;
        if (patchHost == null) {
            DebugLog.warn("No patch supervisor set in config. Delegate did nothing.");
            return;
        }
        patchHost.delegateInstall(new PatchSupervisor.PatchInstaller() {
            @Override
            public int install(File patchFile) {
                // The download event is sent before installing. The result code then goes both to
                // the caller's callback and back to the host as the return value, so callback must
                // be non-null.
                EventReporter.report(SelronexEvent.PATCH_DOWNLOAD);
                int result = installPatch(patchFile);
                callback.onInstallResult(result);
                return result;
            }
        });
    }

    public boolean hasInit() {
        return sInit;
    }

    public void init(Config config) {
        sInit = true;
        mConfig = config;
        // init reads patchHost without a null check, so a Config built without a host fails here,
        // whereas delegateInstallPatch tolerates a missing host.
        PatchHost patchHost = config.patchHost;
        // 设置基础参数回调
        EventReporter.init(config.context, config.observers, patchHost.getStorageConfig());
        // 设置异常捕获处理方式
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is passed into the new one rather than discarded.
        Thread.setDefaultUncaughtExceptionHandler(
                new PatchCrashHandler(defaultHandler));
        // 初始化补丁存储
        PatchStore storage = PatchStore.create(mConfig.context,
                patchHost.getStorageConfig());
        mPatchManager = new PatchManager(storage);
        // Manager and storage are handed to the host before the storage setter fires
        // onStorageChanged, so that hook sees both set.
        patchHost.setPatchManager(mPatchManager);
        patchHost.setPatchStorage(storage);
        // The listener is attached before PatchManager.init runs, so it is in place for any result
        // that call reports.
        mPatchManager.setPatchActionListener(mPatchActionListener);
        mPatchManager.init(mConfig.context, mConfig.patchHost);
    }

    public int installPatch(File patchFile) {
        checkInit();
        return mPatchManager.installPatch(mConfig.context, patchFile, mConfig.patchHost);
    }

    /**
     * 上报补丁修复成功的结果。
     *
     * @param clazz 补丁所属类型
     * @param id    当前补丁的 id
     */
    public void reportFixSuccess(Class<?> clazz, int id) {
        // The message is the class name and id joined by '#'; for example, com.app.Foo with id 3
        // gives com.app.Foo#3.
        String add = clazz.getName() + "#" + id;
        EventReporter.reportWithMessage(SelronexEvent.PATCH_APPLY, add);
    }

    /**
     * 上报补丁修复成功的结果。
     *
     * @param clazz 补丁所属类型
     * @param fixString 补丁描述
     */
    public void reportFixSuccess(Class<?> clazz, String fixString) {
        String add = clazz.getName() + "#" + fixString;
        EventReporter.reportWithMessage(SelronexEvent.PATCH_APPLY, add);
    }

    public void reportFixSuccess() {
    }

    /**
     * 直接卸载已安装的补丁包，用于卸载当前包。
     */
    public void uninstallPatch() {
        mPatchManager.uninstallCurrentPatch();
    }

    /**
     * 直接卸载已安装的某个补丁包。
     */
    public boolean uninstallPatch(String patchId) {
        return mPatchManager.uninstallPatch(patchId);
    }

    private final PatchManager.PatchActionListener mPatchActionListener = new PatchManager.PatchActionListener() {
        @Override
        public void onInstallResult(int errorCode) {
            EventReporter.reportWithMessage(SelronexEvent.PATCH_INSTALL, "install result:" + errorCode);
        }

        @Override
        public void onDegradeUninstall() {
            EventReporter.report(SelronexEvent.PATCH_DEGRADE_UNINSTALL);
        }

        @Override
        public void onUninstall() {
            EventReporter.report(SelronexEvent.PATCH_UNINSTALL);
        }
    };

    public interface InstallCallback {
        /**
         * 修复安装完成后的回调。
         *
         * @param errorCode 安装的结果
         */
        void onInstallResult(int errorCode);

    }

}
