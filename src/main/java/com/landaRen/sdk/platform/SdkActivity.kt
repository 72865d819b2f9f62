package com.landaRen.sdk.platform

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LogUtils

/**
 * The one declared activity of the account SDK. Its screens are pseudo-activities: the "model"
 * extra names a BaseActivity subclass, which is built with (SdkActivity, Intent) and gets the
 * lifecycle, back key and results of this activity.
 */
class SdkActivity : Activity() {
    /** The screen this activity hosts; null when the model could not be built. */
    var baseModel: BaseActivity? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        ActivityManager.getInstance().add(this)
        val model = intent.getStringExtra("model")
        baseModel = try {
            Class.forName(model ?: "")
                .getConstructor(SdkActivity::class.java, Intent::class.java)
                .newInstance(this, intent) as BaseActivity
        } catch (e: Exception) {
            LogUtils.e("SdkActivity cannot open $model", e)
            null
        }
        if (baseModel == null) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val model = intent?.getStringExtra("model") ?: return
        if (model != baseModel?.javaClass?.name) {
            baseModel?.onDestroy()
            setIntent(intent)
            baseModel = try {
                Class.forName(model).getConstructor(SdkActivity::class.java, Intent::class.java)
                    .newInstance(this, intent) as BaseActivity
            } catch (e: Exception) {
                LogUtils.e("SdkActivity cannot open $model", e)
                null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        baseModel?.onResume()
    }

    override fun onPause() {
        super.onPause()
        baseModel?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        baseModel?.onDestroy()
        ActivityManager.getInstance().remove(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        baseModel?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        baseModel?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        baseModel?.onWindowFocusChanged(hasFocus)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        baseModel?.onConfigurationChanged(newConfig)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        baseModel?.dispatchKeyEvent(event) == true || super.dispatchKeyEvent(event)

    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean =
        baseModel?.dispatchGenericMotionEvent(ev) == true || super.dispatchGenericMotionEvent(ev)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
        baseModel?.dispatchTouchEvent(ev) == true || super.dispatchTouchEvent(ev)

    /** The back key: a screen that intercepts it handles it itself, else it goes back a screen. */
    override fun onBackPressed() {
        val model = baseModel
        if (model == null) {
            super.onBackPressed()
            return
        }
        if (model.interceptBackPressed()) return
        model.onBackPressed(true)
    }

    /** Back as the system does it, for screens that call it from code. */
    fun onCodeBackPressed() {
        super.onBackPressed()
    }

    /** Back from code: superBack returns to the screen this one came from (its "back_model"). */
    fun onCodeBackPressed(superBack: Boolean) {
        val model = baseModel
        if (model == null) super.onBackPressed() else model.onBackPressed(superBack, true)
    }
}
