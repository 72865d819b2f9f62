/*
 * Bridges a watermark request to Unity by passing width, height and timeout to WatermarkHandler
 * and adapting its bitmap callback. A success arrives as PNG bytes in a
 * WatermarkByteArrayBridgeWrapper, and a failure as a remapped code. The request is timed as the
 * "SET_WATER_MARK" performance action, started here and ended in whichever callback runs.
 */
package com.torvinor.module.watermark

import android.graphics.Bitmap
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IWaterMarkModule
import java.io.ByteArrayOutputStream

object WatermarkBridgeForUnity {

    @JvmStatic
    fun requestWatermarkWithSpecialRation(width: Int,
                                          height: Int,
                                          timeout: Int = 30,
                                          callback: WatermarkBridgeCallBack) {

        ComboInternal.performanceModule()?.onActionStart("SET_WATER_MARK", "LOCAL")

        WatermarkHandler.requestWatermarkWithSpecialRatio(width,
            height,
            timeout,
            object : IWaterMarkModule.WatermarkBitmapCallBack {
                override fun onFailed(code: Int, message: String) {
                    // Raw codes -10006 and -2 both become the client-close code -2, and any other
                    // code becomes -1, e.g. raw 5 yields -1 with "msg|raw code:5".
                    when (code) {
                        -10006, Const.COMBO_WATER_MARK_CLIENT_CLOSE -> {
                            callback.onFailed(Const.COMBO_WATER_MARK_CLIENT_CLOSE,
                                "$message|raw code:$code")
                        }
                        else -> {
                            callback.onFailed(-1, "$message|raw code:$code")
                        }
                    }
                    // The action ends after the caller's callback has run, so an exception thrown
                    // there skips this step.
                    ComboInternal.performanceModule()
                        ?.onActionEnd("SET_WATER_MARK", "FAILURE")
                }

                override fun onSuccess(bitmap: Bitmap) {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // Quality 100 is passed, but PNG compression is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
                    byteArrayOutputStream.close()
                    callback.onSuccess(WatermarkByteArrayBridgeWrapper().apply {
                        setBytes(byteArray)
                    })
                    ComboInternal.performanceModule()
                        ?.onActionEnd("SET_WATER_MARK", "DEFAULT")
                }
            })
    }
}
