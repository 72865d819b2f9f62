package com.landaren.zennorio.app

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import app.ui2.BaseActivity2

/**
 * Base of the screens that stay tied to the account SDK session; each says what it does when the
 * account logs out, and hears where the display cutout lies so it can pad its content around it.
 */
abstract class SdkReconstructActivity : BaseActivity2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            // Null when the device has no cutout or reports none for this window.
            val rect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                insets.displayCutout?.boundingRects?.firstOrNull()?.let { Rect(it) }
            } else null
            onLiuhaiRectChange(rect)
            view.onApplyWindowInsets(insets)
        }
    }

    open fun onLiuhaiRectChange(rect: Rect?) {
    }

    open fun onLogout() {
    }
}
