package app.notch

import android.os.Build
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base screen that keeps its content clear of a display cutout (notch). The padding is set when the
 * window gets its insets and, once enableOrientationEventListener has run, again whenever the
 * screen turns, since the cutout then moves to another edge.
 */
abstract class NotchAdaptActivity : AppCompatActivity() {

    /** Subclasses set it to false to keep enableOrientationEventListener from starting the listener. */
    var mEnableCallOrientationEventListener = true

    private var orientationListener: OrientationEventListener? = null
    private var lastRotation = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            adaptNotch()
            view.onApplyWindowInsets(insets)
        }
    }

    fun enableOrientationEventListener() {
        if (!mEnableCallOrientationEventListener) return
        val listener = orientationListener ?: object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                @Suppress("DEPRECATION")
                val rotation = windowManager.defaultDisplay.rotation
                if (rotation != lastRotation) {
                    lastRotation = rotation
                    adaptNotch()
                }
            }
        }.also { orientationListener = it }
        if (listener.canDetectOrientation()) listener.enable()
    }

    private fun adaptNotch() {
        val content = findViewById<View>(android.R.id.content) ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val cutout = window.decorView.rootWindowInsets?.displayCutout
        content.setPadding(
            cutout?.safeInsetLeft ?: 0,
            cutout?.safeInsetTop ?: 0,
            cutout?.safeInsetRight ?: 0,
            cutout?.safeInsetBottom ?: 0
        )
    }

    override fun onDestroy() {
        orientationListener?.disable()
        super.onDestroy()
    }
}
