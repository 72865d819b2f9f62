/*
 * Click handler with no effect of its own. A click reaches the director only when one is set and
 * redirects this method.
 */
package app.badnetwork

import android.view.View
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object NoopViewClickListener : (View) -> Unit {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(view: View) {
        val director = m__m
        if (director != null && director.isRedirect("-71514749", 0)) {
            director.invocationDispatch("-71514749", 0, this, view)
            return
        }
    }
}
