package cloudsdk.patch

import com.landaren.zennorio.cn.patch.bean.PatchData
import java.io.File

interface PatchInstaller {
    /**
     * Progress goes to the (Int) -> Unit callback, given here or separately.
     */
    fun install(diffFile: File, patchData: PatchData, progressListener: (Int) -> Unit)
    fun setProgressListener(progressListener: (Int) -> Unit)
}
