/*
 * Serves as a common base for the app's activities. It pins font scale at 1 in getResources and
 * applies a custom font in onStart unless allowApplyFont says no. When the customize config asks
 * for dialog blur, it refreshes a snapshot on attach, and it reports the display cutout to
 * subclasses through onLiuhaiRectChange. On resume it records the activity with ActivityTracker
 * and starts EnqueueService if that is not running. Each method that checks m__m hands the whole
 * call to invocationDispatch when redirected, skipping the rest of its body, super calls included.
 */
package app.config

import activitytrack.ActivityTracker
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import app.language.applyMultiLanguageViewFactory
import app.snapshot.SnapshotCache
import app.util4.FontUtil
import com.zennorio.scaffold.customize.CustomizeHolder
import androidx.appcompat.app.AppCompatActivity
import com.landaren.zennorio.commonlib.service.EnqueueService
import com.landaren.hotfix.runtime.patch.RuntimeDirector

// 定义一个项目统一的基类 Activity
open class BaseActivity : AppCompatActivity() {

    /**
     * 是否应用字体
     */
    open fun allowApplyFont(): Boolean {
        // When m__m redirects index 6, its Boolean is the answer; otherwise this returns true, so
        // fonts apply unless a subclass overrides it.
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6ae099d7", 6)) {
            return runtimeDirector.invocationDispatch("-6ae099d7", 6, this) as Boolean
        }

        return true
    }

    /**
     * 获取 Activity 的名字
     */
    open fun getActivityName(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6ae099d7", 5)) {
            return runtimeDirector.invocationDispatch("-6ae099d7", 5, this) as String
        }

        return ""
    }

    public override fun getResources(): Resources {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6ae099d7", 2)) {
            return runtimeDirector.invocationDispatch("-6ae099d7", 2, this) as Resources
        }

        // 固定字体缩放为 1，不跟随系统
        val resources = super.getResources()
        // Runs on every getResources call, but once the scale is 1 the check fails and no update
        // happens; for example, a system scale of 1.3 is rewritten to 1 on the first call only.
        if (resources.configuration.fontScale != 1f) {
            val configuration = Configuration()
            configuration.fontScale = 1f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }

        return resources
    }

    public override fun onAttachedToWindow() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6ae099d7", 4)) {
            runtimeDirector.invocationDispatch("-6ae099d7", 4, this)
            return
        }

        super.onAttachedToWindow()
        val customizeConfig = CustomizeHolder.getConfig()
        val dialogConfig = customizeConfig?.dialog
        // Blur is compared to true, so a null flag, a missing dialog section or a missing config
        // all mean no snapshot.
        val isBlur = customizeConfig != null && dialogConfig != null && dialogConfig.blur == true
        if (isBlur) {
            // The blurred capture that this screen's dialogs show behind them.
            SnapshotCache.refreshSnapshot(this)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6ae099d7", 0)) {
            runtimeDirector.invocationDispatch("-6ae099d7", 0, this, savedInstanceState)
            return
        }

        // Called ahead of super.onCreate, so it acts before the superclass's own creation work.
        applyMultiLanguageViewFactory()
        super.onCreate(savedInstanceState)
        // Subclasses hear where the display cutout lies (null: none), to pad their content around it.
        window.decorView.setOnApplyWindowInsetsListener { view, insets ->
            onLiuhaiRectChange(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) insets.displayCutout?.boundingRects?.firstOrNull()?.let { Rect(it) } else null)
            // A listener replaces the view's default inset handling, so it must call
            // onApplyWindowInsets itself and return that result to keep normal insets applied.
            view.onApplyWindowInsets(insets)
        }
    }

    /**
     * Default does nothing; below Android P it always gets null, and otherwise only a copy of the
     * first cutout rect, possibly the same one on repeated inset passes.
     */
    open fun onLiuhaiRectChange(rect: Rect?) {
    }

    /** What the screen does when the account logs out. */
    open fun onLogout() {
    }

    public override fun onResume() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6ae099d7", 1)) {
            runtimeDirector.invocationDispatch("-6ae099d7", 1, this)
            return
        }

        super.onResume()
        // The EnqueueService check runs on every resume, so a stopped service is started again
        // with this activity as context.
        ActivityTracker.onResumed(this)

        val enqueueService = EnqueueService
        if (!enqueueService.isRunning()) {
            enqueueService.start(this)
        }
    }

    public override fun onStart() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6ae099d7", 3)) {
            runtimeDirector.invocationDispatch("-6ae099d7", 3, this)
            return
        }

        super.onStart()
        // Asked on every start, not once, so an override may give a different answer each time.
        if (allowApplyFont()) {
            window?.decorView?.let { FontUtil.applyCustomFont(it) }
        }
    }

    companion object {

        /**
         * Shared by all instances and null by default, so every method runs its own body; each
         * method passes its own index so one director can redirect them separately.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
