package notch

import android.graphics.Rect

/**
 * Where the display cutout (liuhai) sits relative to the screen.
 */
object LiuhaiUtils {

    /**
     * True when the cutout's horizontal centre lies in the left half of a screen width wide.
     */
    @JvmStatic
    fun isLiuHaiLeft(rect: Rect, width: Int): Boolean {
        return (rect.left + rect.right) / 2 < width / 2
    }
}
