/*
 * Shows long toasts through ShadowToast and cancels the previous one first, so toasts shown here
 * do not queue up.
 */
package app.abtest

import android.content.Context
import android.widget.Toast
import com.didiglobal.booster.instrument.ShadowToast

object ToastHelper {

    /**
     * Holds the last toast so the next call can cancel it.
     */
    private var toast: Toast? = null

    fun showToast(context: Context?, message: String?) {
        toast?.cancel()
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        toast?.let { ShadowToast.show(it) }
    }

}
