/*
 * Hides the home page's tvLoading text; given to RegionPicker as beforePopDialog, so the loading
 * text is gone before its dialog appears.
 */
package com.landaren.zennorio.main.page

import android.widget.TextView
import app.R
import app.util.setGone as gone

class HideLoadingAction(
    val loginResultConsumer: LoginResultConsumer
) : Function0<Unit> {
    override fun invoke() {
        loginResultConsumer.loginStateHandler.homePage.findViewById<TextView>(R.id.tvLoading).gone()
    }
}
