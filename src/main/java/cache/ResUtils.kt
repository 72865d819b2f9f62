/*
 * Static helpers that read colors and strings through the application from ApplicationHolder, and
 * that test which half of the screen a rect's left or top edge lies in.
 */
package cache

import android.graphics.Rect
import app.sdk.ApplicationHolder
import app.util4.AppUtils.getColor2
import app.util4.AppUtils.getStringRes

object ResUtils {

    @JvmStatic
    fun getResInt(id: Int): Int {
        return getColor2(ApplicationHolder.getApplication(), id)
    }

    @JvmStatic
    fun getResString(id: Int): String {
        return getStringRes(ApplicationHolder.getApplication(), id)
    }

    /**
     * Integer division: with a width of 1081 the midpoint is 540, so a left edge of 540 counts as
     * the right half.
     */
    @JvmStatic
    fun isInLeftHalf(rect: Rect, screenWidth: Int) = (rect.left < screenWidth / 2)
    @JvmStatic
    fun isInTopHalf(rect: Rect, screenHeight: Int) = (rect.top < screenHeight / 2)
}
