package weltelor

import android.view.Window
import weltelor.view.CoverView

/**
 * Told when a window's cover changes size, so the watermark can be requested again for it.
 */
interface CoverListener {
    fun onChange(view: CoverView, window: Window, w: Int, h: Int)
}
