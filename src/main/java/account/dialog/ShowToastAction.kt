/*
 * Shows a short message through ReplaceableUIManager.showToast, either through showToast directly
 * or when invoked as a two-argument function. Only the message is passed on.
 */
package account.dialog

import android.content.Context
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 显示Toast提示
 * */
object ShowToastAction : ((Context, String) -> Unit) {
    /**
     * Redirecting index 0 sends the context and message to invocationDispatch instead.
     */
    var runtimeDirector: RuntimeDirector? = null

    fun showToast(context: Context, msg: String) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(context, msg))
            return
        }
        ReplaceableUIManager.showToast(msg)
    }

    override fun invoke(context: Context, msg: String) {
        showToast(context, msg)
    }
}
