/*
 * Sets up and drives the WolfUiKernel panel. init stores the given PanelItemList in config, wraps
 * the application, the config items and WolfUiInitAction in a WolfUiHost, passes that host to
 * WolfUiKernel.init and logs success. openPage and WolfUiInitAction show pages through
 * WolfUiKernel.showPage, and getTopActivity reads the kernel's weak reference to the current
 * activity. buildMenuItems returns two fixed panel entries. Every member, including both config
 * accessors, first defers to the RuntimeDirector in m__m when that director reports a redirect for
 * its index.
 */
package app.ui

import android.app.Activity
import android.app.Application
import android.view.View
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.wolf.ui.WolfUiKernel
import host.WolfUiHost
import wolf.monitor.WolfLogger
import app.panel.PanelItem
import app.panel.PanelItemList
import com.landaren.hotfix.runtime.patch.EmptyArgs
import res.R
import app.util4.AppUtils
import wolf.PayEvent
import wolf.WolfExceptionPage
import app.wolf.WolfQuickFunctionPage
import java.lang.ref.WeakReference

object WolfUiManager {
    @JvmField
    var m__m: RuntimeDirector? = null
    /**
     * Starts as an empty PanelItemList and is overwritten by init. Both accessors check the
     * director, so even the read inside init can be redirected at index 0.
     */
    var config: PanelItemList = PanelItemList()
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect("-439df774", 0) == true) {
                runtimeDirector.invocationDispatch(
                    "-439df774",
                    0,
                    this,
                    *EmptyArgs.EMPTY
                ) as PanelItemList
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m;
            if (runtimeDirector?.isRedirect("-439df774", 1) == true) {
                runtimeDirector.invocationDispatch("-439df774", 1, this, value)
            } else {
                field = value
            }
        }
    fun buildMenuItems(application: Application): ArrayList<PanelItem> {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect("-439df774", 3) == true) {
            return runtimeDirector.invocationDispatch("-439df774", 3, this, application) as ArrayList<PanelItem>
        }
        // Entries are shown in the order they are added here: the wolf_net_title entry is paired
        // with PayEvent, then the wolf_exception_title3 entry is paired with WolfExceptionPage.
        val list = ArrayList<PanelItem>()
        list.add(
            PanelItem(
                AppUtils.getApplication().resources.getString(R.string.wolf_net_title),
                R.drawable.wolf_icon_http,
                PayEvent::class.java
            )
        )
        list.add(
            PanelItem(
                AppUtils.getApplication().resources.getString(R.string.wolf_exception_title3),
                R.drawable.wolf_icon_exception,
                WolfExceptionPage::class.java
            )
        )
        return list
    }

    fun getTopActivity(): Activity? {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect("-439df774", 5) == true) {
            return runtimeDirector.invocationDispatch(
                "-439df774",
                5,
                WolfUiManager,
                *EmptyArgs.EMPTY
            ) as Activity?
        }
        // Returns null when the kernel has no reference or when the activity behind the weak
        // reference has already been collected.
        val reference: WeakReference<Activity>? = WolfUiKernel.getCurrentActivity()
        return reference?.get()
    }

    fun init(application: Application, config: PanelItemList) {
        val runtimeDirector =
            m__m
        if (
            runtimeDirector?.isRedirect("-439df774", 2) == true
        ) {
            runtimeDirector.invocationDispatch(
                "-439df774",
                2,
                WolfUiManager,
                application,
                config
            )
        } else {
            // Must be assigned before the host is built, because the next step reads the items
            // back through the config getter.
            WolfUiManager.config = config
            val instance = WolfUiKernel
            val applicationContext = application
            val host = WolfUiHost(
                application,
                WolfUiManager.config.getItems(),
                WolfUiInitAction
            )
            // The application is passed to the kernel twice, once as its context and once inside
            // the host.
            instance.init(applicationContext, host)
            WolfLogger.logInfo("WolfUi init success!!")
        }
    }



    /**
     * Both arguments may be null and are passed on to WolfUiKernel.showPage unchanged.
     */
    fun openPage(pageClass: Class<out View?>?, data: Any? = null) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect("-439df774", 4) == true) {
            runtimeDirector.invocationDispatch(
                "-439df774",
                4,
                WolfUiManager,
                pageClass,
                data
            )
        } else {
            WolfUiKernel.showPage(pageClass, data)
        }
    }
    /**
     * Function object handed to WolfUiHost during init. When invoked with no redirect, it opens
     * WolfQuickFunctionPage by passing only the page class.
     */
    object WolfUiInitAction : () -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke() {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect("-c49c34b", 0) == true) {
                runtimeDirector.invocationDispatch(
                    "-c49c34b",
                    0,
                    this,
                    *EmptyArgs.EMPTY
                )
            } else {
                WolfUiKernel.showPage(WolfQuickFunctionPage::class.java)
            }
        }
    }
}
