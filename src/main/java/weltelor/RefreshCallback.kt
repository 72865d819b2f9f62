package weltelor

import android.graphics.Bitmap

/**
 * Result of a watermark request as the callers of WelteLorManager see it.
 */
interface RefreshCallback {
    fun refreshSuccess(markBitMap: Bitmap)

    fun refreshFailed(errorMsg: String, code: Int)
}
