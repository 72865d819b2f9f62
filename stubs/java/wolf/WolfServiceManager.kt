// Stand-in for the in-app debug panel service (Wolf/RalbeTo floating tools), an outside SDK that
// is not part of this build: it is never enabled and never asks for its panel, so nothing is shown.
package wolf

import android.content.Context

fun isWolfServiceEnabled(): Boolean = false

object WolfServiceManager {

    fun needsRalbeTo(context: Context): Boolean = false

    fun showRalbeTo(changeModelWhenReload: Boolean, context: Context) {
    }
}
