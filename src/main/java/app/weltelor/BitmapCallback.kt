package app.weltelor

import android.graphics.Bitmap

/**
 * Result of a watermark fetch: the bitmap, or a message and one of WelteLorRemote's negative codes.
 */
interface BitmapCallback {
    fun onSuccess(bitmap: Bitmap)

    fun onFailure(errMsg: String, status: Int)
}
