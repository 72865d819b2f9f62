package com.landaren.combo.interf

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

/**
 * Lifecycle callbacks forwarded from the host application and activity. Every method above the
 * window hooks must be implemented.
 */
interface IAndroidLifecycle {

    /**
     * android app on create.
     */
    fun appOnCreate(application: Application)

    /**
     * android app on attachBaseContext.
     */
    fun attachBaseContext(context: Context)

    /**
     * android app on restart.
     */
    fun onRestart()

    /**
     * android on saveInstanceState.
     */
    fun onSaveInstanceState(outState: Bundle)


    /**
     * android app on start.
     */
    fun onStart()

    /**
     * android app on stop.
     */
    fun onStop()

    /**
     * android app on resume.
     */
    fun onResume()

    /**
     * android app on pause.
     */
    fun onPause()

    /**
     * android app on back pressed.
     */
    fun onBackPressed()

    /**
     * android app on new intent.
     */
    fun onNewIntent(intent: Intent)

    /**
     * android app on destroy.
     */
    fun onDestroy()

    /**
     * Android 权限申请回调
     */
    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    )

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent)

    fun onConfigurationChanged(newConfig: Configuration)

    /**
     * The window attach/detach and app foreground/background hooks default to doing nothing, so
     * implementers override only the ones they need.
     */
    fun onAttachedToWindow() {
    }

    fun onDetachedFromWindow() {
    }

    fun onAppForward() {
    }

    fun onAppBackground() {
    }

}
