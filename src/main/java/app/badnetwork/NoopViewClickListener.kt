package app.badnetwork

import android.view.View
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Click handler with an empty body. Clicks do nothing unless a director redirects them.
 */
object NoopViewClickListener : (View) -> Unit {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(view: View) {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("-71514749", 0)) {
            runtimeDirector2.invocationDispatch("-71514749", 0, this, view)
            return
        }
    }
}
