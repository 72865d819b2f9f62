/*
 * Declares the watermark module: it receives the game activity plus caller enable and config
 * strings, and returns watermark bitmaps through a success-or-failure callback.
 */
package com.landaren.combo.interf

import android.app.Activity
import android.graphics.Bitmap

public interface IWaterMarkModule:IComboModuleInterfaceRoot, IGameLifecycle {

    public fun setGameActivity(activity: Activity)
    public fun callerSetEnable(enable: String?)
    public fun callerSetConfig(params: String?)

    /**
     * type defaults to 30 when callers omit it.
     */
    public fun requestWatermarkWithSpecialRation(containerWidth: Int, containerHeight: Int, type: Int = 30, callBack: WatermarkBitmapCallBack)

    public interface WatermarkBitmapCallBack{
        public fun onSuccess(bitmap: Bitmap)
        public fun onFailed(code: Int, msg: String)
    }

}
