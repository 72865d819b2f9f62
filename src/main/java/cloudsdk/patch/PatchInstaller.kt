package cloudsdk.patch

import com.landaren.zennorio.cn.patch.bean.PatchData
import java.io.File

interface PatchInstaller {
    /**
     * The result code of an install or an uninstall goes to its (Int) -> Unit callback.
     */
    fun install(diffFile: File, patchData: PatchData, callback: (Int) -> Unit)
    fun uninstall(callback: (Int) -> Unit)
}
