/*
 * Exposes VellaBexManager through IPatchService and is registered via ImplementedBy. Each method
 * forwards to the shared singleton, so the initialized flag and the patch manager are common to
 * all callers.
 */
package vellabex

import android.content.Context
import app.patch.PatchDialogConfig
import com.landaren.zennorio.interfaces.IPatchService
import service.ImplementedBy

/**
 * CloudPatch服务接口实现
 */
@ImplementedBy(IPatchService::class)
class VellaBexServiceImpl : IPatchService {

    /**
     * 初始化SDK
     */
    override fun init(context: Context) {
        VellaBexManager.getInstance().initSdk(context)
    }

    /**
     * 加载补丁
     */
    override fun load() {
        // Has an effect only if init ran earlier on the same singleton.
        VellaBexManager.getInstance().loadPatch()
    }

    /**
     * 拉取补丁
     */
    override fun fetchCloudSdkPatch(context: Context) {
        VellaBexManager.getInstance().fetchPatch(context)
    }

    /**
     * 是否可以显示补丁弹窗
     */
    override fun canCloudSdkPatchAlert(): Boolean {
        // Returns false until fetchCloudSdkPatch has created a patch manager.
        return VellaBexManager.getInstance().canShowPatchAlert()
    }

    /**
     * 通知弹窗已展示
     */
    override fun showCloudSdkPatchDialogCallback() {
        VellaBexManager.getInstance().notifyDialogShown()
    }

    /**
     * 保存当前版本
     */
    override fun saveCurrentSdkVersion(context: Context, currentSdkVersion: String) {
        VellaBexManager.getInstance().saveSdkVersion(context, currentSdkVersion)
    }

    /**
     * 获取弹窗配置
     */
    override fun getCloudSdkPatchDialogConfig(): PatchDialogConfig? {
        // Returns null under the same condition.
        return VellaBexManager.getInstance().getDialogConfig()
    }
}
