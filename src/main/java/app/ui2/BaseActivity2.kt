/*
 * Base activity that pins the font scale of its resources to 1, installs the multi-language view
 * factory before creation, records itself as the current activity and stops a busy EnqueueService
 * on resume, and applies the custom font to its window on start. Every member first asks the
 * shared runtimeDirector whether to redirect it by index; when it does, the dispatched call
 * replaces the whole body, super call included.
 */
package app.ui2

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.language.applyMultiLanguageViewFactory
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.util4.ActivityHolder
import com.landaren.zennorio.commonlib.service.EnqueueService
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class BaseActivity2 : AppCompatActivity() {

    //////////////////////////////////////////////////Runtime Director//////////////////////////start
    companion object {
        //controlling the runtime
        var runtimeDirector: RuntimeDirector? = null
    }
    //////////////////////////////////////////////////Runtime Director//////////////////////////end

    override fun getResources(): Resources {
        // The static is copied to a local so the null check and the dispatch use the same
        // instance; a redirected result must be a non-null Resources or the cast throws.
        val director = runtimeDirector
        if (director != null && director.isRedirect("-6ae099d7", 2)) {
            return director.invocationDispatch(
                "-6ae099d7", 2,
                this,
                *EmptyArgs.EMPTY
            ) as Resources
        }


        return super.getResources().apply {
            // Cancel font scale
            if (configuration.fontScale != 1f) {
                // With a system font scale of, say, 1.3, a 16sp text would draw at about 20.8dp;
                // resetting the scale to 1 makes it draw at 16dp. Once the shared Resources is
                // updated, later calls read 1 and skip this branch.
                val newConfiguration = Configuration()
                newConfiguration.fontScale = 1f
                updateConfiguration(newConfiguration, displayMetrics)
            }
        }
    }

    open override fun onCreate(savedInstanceState: Bundle?) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-6ae099d7", 0)) {
            director.invocationDispatch(
                "-6ae099d7", 0,
                this, savedInstanceState
            )
            return
        }



        // Runs before super.onCreate so its setup is in place before the superclass creates the
        // activity.
        applyMultiLanguageViewFactory()
        super.onCreate(savedInstanceState)
    }

    open override fun onResume() {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-6ae099d7", 1)) {
            director.invocationDispatch(
                "-6ae099d7", 1,
                this, *EmptyArgs.EMPTY
            )
            return
        }


        super.onResume()
        // Each resume overwrites the holder, so it refers to the most recently resumed activity.
        ActivityHolder.getInstance().activity = this

        if (!EnqueueService.isIdle()) {
            EnqueueService.sendStop(this)
        }
    }

    open override fun onStart() {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-6ae099d7", 3)) {
            director.invocationDispatch(
                "-6ae099d7", 3,
                this, *EmptyArgs.EMPTY
            )
            return
        }


        super.onStart()
        window?.decorView?.let { decorView ->
            // 应用自定义字体
            app.util4.FontUtil.applyCustomFont(decorView)
        }
    }

    open fun getActivityName(): String {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-6ae099d7", 4)) {
            return director.invocationDispatch(
                "-6ae099d7", 4,
                this, *EmptyArgs.EMPTY
            ) as String
        }


        return ""
    }
}
