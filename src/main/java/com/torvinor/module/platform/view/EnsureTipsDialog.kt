/*
 * A full-screen dialog whose content is an EnsureTwoBtnLayout: the right button is the ensure
 * button, and the left one is the close button, labelled from the language key
 * "combo_platform_cancel". The closeable flag is stored as well as applied, so that onCreate can
 * hide or show the close button again once the content is attached.
 */
package com.torvinor.module.platform.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.utils.WindowUtils

/**
 * A tip with one ensure button; once made closeable it also shows a close button (the platform's
 * cancel word).
 */
class EnsureTipsDialog(
    activity: Activity?,
    tips: String,
    ensureText: String
) : AlertDialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen) {

    /**
     * Built in the constructor, so the listeners and setCloseable work before show() is called.
     */
    private val layout = EnsureTwoBtnLayout(activity, tips, PlatformTools.getString("combo_platform_cancel"), ensureText)
    private var closeable = false

    fun setEnsureListener(listener: () -> Unit) {
        layout.setRightCallback(listener)
    }

    fun setCloseable(closeable: Boolean) {
        this.closeable = closeable
        layout.leftButton.visibility = if (closeable) View.VISIBLE else View.GONE
    }

    fun setCloseListener(listener: () -> Unit) {
        layout.setLeftCallback(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        // Reapplies the stored flag after the content is set; if setCloseable is never called,
        // closeable stays false and only the ensure button shows.
        layout.leftButton.visibility = if (closeable) View.VISIBLE else View.GONE
        WindowUtils.onWindowCreate(window!!)
    }
}
