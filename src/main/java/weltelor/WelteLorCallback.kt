package weltelor

import android.graphics.Bitmap

interface WelteLorCallback {

    /**
     * 当从服务器返回的字节流加载成功
     */
    fun onBitmapLoaded(bitmap: Bitmap)

    /**
     * WelteLorClient reports negative codes here, from -10001 to -10015.
     */
    fun onError(errMsg:String, errCode:Int)
}
