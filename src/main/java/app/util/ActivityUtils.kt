package app.util

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

object ActivityUtils {

    /**
     * The activity a view is shown in, found by unwrapping its context; null for a view that is
     * not attached to an activity context.
     */
    fun getActivity(view: View): Activity? {
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }
}
