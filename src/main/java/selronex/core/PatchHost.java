/*
 * Abstract base for the app-supplied patch host. It is both patch supervisor and patch observer,
 * and it receives the PatchManager and PatchStore that Selronex.init creates.
 */
package selronex.core;

import event.PatchObserver;
import patch.PatchManager;
import patch.PatchSupervisor;
import storage.PatchStore;

/**
 * 补丁宿主，持有补丁管理器和补丁存储。
 */
public abstract class PatchHost implements PatchSupervisor, PatchObserver {
    public PatchManager patchManager;
    public PatchStore patchStorage;

    /**
     * 获取补丁管理器。
     *
     * @return 管理补丁操作的实例
     */
    public PatchManager getPatchManager() {
        return patchManager;
    }

    /**
     * 获取补丁存储。
     *
     * @return 补丁信息存储的位置
     */
    public PatchStore getPatchStorage() {
        return patchStorage;
    }

    public void setPatchManager(PatchManager patchManager) {
        this.patchManager = patchManager;
    }

    public void setPatchStorage(PatchStore patchStorage) {
        this.patchStorage = patchStorage;
        // The hook fires after the field is set, so an override can read getPatchStorage.
        // Selronex.init calls setPatchManager first, so the manager is also set by then.
        onStorageChanged();
    }

    /**
     * 补丁存储设置后的回调，子类可按需覆盖。
     */
    public void onStorageChanged() {

    }

}
