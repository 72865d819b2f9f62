/*
 * Shows a loaded Drawable in the given ImageView, and when that drawable is an m_2, also calls
 * s(0) and then start() on it; f only logs.
 */
package pay.dialog

import M0.f_2
import android.graphics.drawable.Drawable
import android.widget.ImageView
import logging.Logger
import s0.m_2

class DrawableImageTarget(view: ImageView) : f_2<ImageView, Drawable>(view) {
    override fun f(placeholder: Drawable?) {
        Logger.log("setupStorePage: character onResourceCleared")
    }

    override fun onResourceReady(resource: Drawable, transition: N0.f_2<in Drawable>?) {
        // The drawable is set before the cast, so one that is not an m_2 is still shown and the
        // cast failure is only logged.
        b.setImageDrawable(resource)
        try {
            (resource as m_2).apply {
                s(0)
                start()
            }
        } catch (e: Exception) {
            Logger.log("setupStorePage: character onResourceReady Exception: ${e.printStackTrace()}")
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
    }
}
