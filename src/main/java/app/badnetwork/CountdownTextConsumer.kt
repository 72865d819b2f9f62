/*
 * Consumer, called with a Disposable, that writes a countdown onto the floating enter-game
 * TextView held by a MagnetViewHelper. It shows the localized enter-game text followed by the
 * seconds in parentheses, and it stores the same seconds value as the view's tag. When the helper
 * is null, or the id is not found or is not a TextView, the matching step changes nothing. The
 * disposable argument is not read.
 */
package app.badnetwork

import android.view.View
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.language.LocaleManager
import io.reactivex.disposables.Disposable
import ui.magnet.MagnetViewHelper
import io.reactivex.functions.Consumer

class CountdownTextConsumer<T>(
    val viewHelper: MagnetViewHelper?,
    val seconds: Long,
) : Consumer<Disposable> {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun accept(disposable: Disposable) {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("-3cdf3d5b", 0)) {
            runtimeDirector2.invocationDispatch("-3cdf3d5b", 0, this, disposable)
            return
        }

        // Shows the remaining seconds on the floating "enter game" button.
        run {
            val helper = viewHelper
            if (helper != null) {
                // The helper's viewCache is checked first. On a miss, the view is looked up under
                // magnetView and cached only if found, so later lookups skip findViewById.
                val cached = helper.viewCache[R.id.tvFloatingEnqueueEnterGame]
                val textView = if (cached == null) {
                    val found = helper.magnetView.findViewById<View>(R.id.tvFloatingEnqueueEnterGame)
                    if (found != null) {
                        helper.viewCache[R.id.tvFloatingEnqueueEnterGame] = found
                    }
                    found as? TextView
                } else {
                    cached as? TextView
                }
                if (textView != null) {
                    // With seconds = 5, the text becomes the localized string followed by "(5s)".
                    val text = LocaleManager.getText("zennorio_enter_game") + "(${seconds}s)"
                    textView.text = text
                }
            }
        }
        // Keeps the remaining seconds as the button's tag.
        run {
            val helper = viewHelper
            if (helper != null) {
                val cached = helper.viewCache[R.id.tvFloatingEnqueueEnterGame]
                val textView = if (cached == null) {
                    val found = helper.magnetView.findViewById<View>(R.id.tvFloatingEnqueueEnterGame)
                    if (found != null) {
                        helper.viewCache[R.id.tvFloatingEnqueueEnterGame] = found
                    }
                    found as? TextView
                } else {
                    cached as? TextView
                }
                if (textView != null) {
                    // The tag holds a boxed Long, so any reader must cast it back to Long rather
                    // than Int.
                    textView.tag = seconds
                }
            }
        }
    }
}
