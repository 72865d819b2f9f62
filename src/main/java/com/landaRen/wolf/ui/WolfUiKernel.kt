/*
 * Keeps a stack of page views inside one full-screen overlay window, plus a floating controller
 * that follows the app's foreground state. init stores the Application and entry page and starts
 * tracking activities. start shows the controller and subscribes to process start and stop, so
 * going to the background hides both the controller and a shown overlay. Pages enter through
 * showPage or showEntryPage, which attach the shared root layout to the WindowManager when state
 * is STATE_NONE, and leave through popPage, which detaches it once the stack empties. Every method
 * first asks m__m whether its key and index are redirected and, if so, dispatches there and skips
 * its own body.
 */
package com.landaren.wolf.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.devtools.DevToolsFloatingView
import java.lang.ref.WeakReference
import app.support.ActivityLifecycleHandler
import app.ui.EntryHost
import androidx.core.content.ContextCompat
import app.util.dp2px
import app.ralbeto.R

/**
 * Shared UI controller that shows pages in an overlay window.
 */
object WolfUiKernel {

    // Hotfix redirect for this class's methods.
    @JvmField
    var m__m: RuntimeDirector? = null
    /**
     * STATE_NONE means the root layout is not attached to the window; showPage and popPage use it
     * to decide when to call addView and removeView on the WindowManager.
     */
    const val STATE_NONE = 0x01

    /**
     * Root layout attached but hidden; toggle moves from here to STATE_SHOWN.
     */
    const val STATE_HIDDEN = 0x02

    /**
     * Root layout attached and visible; isShowing and hideIfShown test only this value.
     */
    const val STATE_SHOWN = 0x03

    /**
     * Backing field for application; null until init or the setter assigns it.
     */
    private var applicationValue: Application? = null
    /**
     * Reading this before init throws UninitializedPropertyAccessException, so getController,
     * getRootLayout, getWindowManager and createPage all need init to have run first.
     */
    var application: Application
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 0)) {
                runtimeDirector.invocationDispatch("1064a7e9", 0, this, *EmptyArgs.EMPTY) as Application
            } else if (applicationValue != null) {
                applicationValue!!
            } else {
                throw UninitializedPropertyAccessException("lateinit property application has not been initialized")
            }
        }
        set(element) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 1)) {
                runtimeDirector.invocationDispatch("1064a7e9", 1, this, element)
            } else {
                applicationValue = element
            }
        }
    /**
     * Guards start so the controller is shown and the observer registered once per foreground
     * period; stopController clears it.
     */
    private var isStarted = false
    /**
     * Page pushed by showEntryPage; set by init, and only used when it is a View.
     */
    private var entryPage: EntryHost? = null
    /**
     * Updated by ActivityTracker when an AppCompatActivity is created or resumed, so it refers to
     * the most recent one; the WeakReference does not keep that activity alive.
     */
    var currentActivity: WeakReference<Activity>? = null
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 2)) {
                runtimeDirector.invocationDispatch("1064a7e9", 2, this, *EmptyArgs.EMPTY) as WeakReference<Activity>?
            } else {
                field
            }
        }
        set(element) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 3)) {
                runtimeDirector.invocationDispatch("1064a7e9", 3, this, element)
            } else {
                field = element
            }
        }
    /**
     * Starts as STATE_NONE because the root layout is not yet attached to any window.
     */
    private var state = STATE_NONE
    /**
     * Built on the first getController call with the Application as context, then reused for the
     * life of the process.
     */
    private val controllerLazy: Lazy<DevToolsFloatingView> = lazy {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("173ddbb4", 0)) {
            runtimeDirector.invocationDispatch("173ddbb4", 0, this, *EmptyArgs.EMPTY) as DevToolsFloatingView
        } else {
            DevToolsFloatingView(application)
        }
    }
    /**
     * Registered with the process lifecycle by registerProcessObserver; ON_START and ON_STOP
     * arrive when the app as a whole enters or leaves the foreground.
     */
    private val applicationLifecycle = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("4296f922", 0)) {
                runtimeDirector.invocationDispatch("4296f922", 0, this, *EmptyArgs.EMPTY)
            } else {
                start()
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("4296f922", 1)) {
                runtimeDirector.invocationDispatch("4296f922", 1, this, *EmptyArgs.EMPTY)
            } else {
                // Clearing isStarted here lets the next onForeground call to start() show the
                // controller again.
                stopController()
                hideIfShown()
            }
        }
    }
    /**
     * Stack of pushed pages with the top at the end; pushPage appends and popPage removes the last
     * element.
     */
    private val pageList = ArrayList<EntryHost>()
    /**
     * One FrameLayout is reused across every attach and detach of the overlay window, so pages
     * added to it stay until popPage removes them.
     */
    private val rootLayoutLazy: Lazy<FrameLayout> = lazy {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("ff48405", 0)) {
            runtimeDirector.invocationDispatch("ff48405", 0, this, *EmptyArgs.EMPTY) as FrameLayout
        } else {
            FrameLayout(application).apply {
                layoutParams = ViewGroup.LayoutParams(-1, -1)
                background = ContextCompat.getDrawable(
                    context,
                    R.drawable.wolf_transparent_black,
                )
            }
        }
    }

    /**
     * A null pageClass, or a class that createPage rejects, does nothing. Params are handed to the
     * page before it is pushed.
     */
    fun showPage(
        pageClass: Class<out View>?,
        params: Any? = null,
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 7)) {
            runtimeDirector.invocationDispatch("1064a7e9", 7, this, pageClass, params)
        } else if (pageClass != null) {
            createPage(pageClass)?.let { page ->
                params?.let(page::setEntryParams)
                // Attaches the root layout only when it is not in the window yet; in STATE_HIDDEN
                // the push that follows makes the existing window visible again through show().
                if (state == STATE_NONE) getWindowManager().addView(getRootLayout(), createLayoutParams())
                pushPage(page)
            }
        }
    }

    /**
     * Instantiates pageClass through its public constructor taking a Context, passing the
     * Application. Only the class's own interfaces and its direct superclass's interfaces are
     * checked for EntryHost: a class implementing EntryHost is found in the first pass, its
     * subclass in the second, and a grandchild returns null. getConstructor throws
     * NoSuchMethodException when no such constructor exists.
     */
    fun createPage(pageClass: Class<out View>): EntryHost? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 8)) {
            runtimeDirector.invocationDispatch("1064a7e9", 8, this, pageClass) as EntryHost?
        } else {
            var page: Any? = null
            pageClass.interfaces.forEach { itf ->
                if (itf == EntryHost::class.java) {
                    page = pageClass.getConstructor(Context::class.java)
                        .newInstance(application)
                    // This ends only the current lambda call, like continue; the loop goes on, but
                    // a class lists each interface once, so at most one match occurs.
                    return@forEach
                }
            }
            if (page == null) {
                pageClass.superclass.interfaces.forEach { itf ->
                    if (itf == EntryHost::class.java) {
                        page = pageClass.getConstructor(Context::class.java)
                            .newInstance(application)
                        return@forEach
                    }
                }
            }
            // page is a captured var, so it is checked and cast explicitly rather than smart-cast.
            if (page != null && page is EntryHost) {
                page as EntryHost
            } else {
                null
            }
        }
    }

    fun getController(): DevToolsFloatingView {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 4)) {
            runtimeDirector.invocationDispatch("1064a7e9", 4, this, *EmptyArgs.EMPTY) as DevToolsFloatingView
        } else {
            controllerLazy.value
        }
    }

    fun getRootLayout(): FrameLayout {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 5)) {
            runtimeDirector.invocationDispatch("1064a7e9", 5, this, *EmptyArgs.EMPTY) as FrameLayout
        } else {
            rootLayoutLazy.value
        }
    }

    /**
     * Builds overlay params placed at position 0,0 with the toast window animation; only the
     * window type depends on the SDK level.
     */
    fun createLayoutParams(): WindowManager.LayoutParams {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 12)) {
            runtimeDirector.invocationDispatch("1064a7e9", 12, this, *EmptyArgs.EMPTY) as WindowManager.LayoutParams
        } else {
            WindowManager.LayoutParams().apply {
                // TYPE_APPLICATION_OVERLAY needs API 26; earlier levels fall back to
                // TYPE_SYSTEM_ERROR.
                type = if (Build.VERSION.SDK_INT >= 26) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                }
                flags = 256
                format = 1
                gravity = 8388659
                height = -1
                width = -1
                x = 0
                y = 0
                windowAnimations = android.R.style.Animation_Toast
            }
        }
    }

    fun getWindowManager(): WindowManager {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 15)) {
            runtimeDirector.invocationDispatch("1064a7e9", 15, this, *EmptyArgs.EMPTY) as WindowManager
        } else {
            // Uses the Application context, so the overlay is not tied to any single activity
            // window.
            application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
    }

    /**
     * Cycles the overlay: when not attached it opens the entry page, when hidden it shows it, when
     * shown it hides it. A state outside the three constants does nothing.
     */
    fun toggle() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 9)) {
            runtimeDirector.invocationDispatch("1064a7e9", 9, this, *EmptyArgs.EMPTY)
        } else {
            when (state) {
                STATE_NONE -> showEntryPage()
                STATE_HIDDEN -> show()
                STATE_SHOWN -> hide()
            }
        }
    }

    fun hideIfShown() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 19)) {
            runtimeDirector.invocationDispatch("1064a7e9", 19, this, *EmptyArgs.EMPTY)
        } else if (state == STATE_SHOWN) {
            hide()
        }
    }

    /**
     * Also called by showEntryPage so that the start() following it passes its isStarted guard.
     */
    fun stopController() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 18)) {
            runtimeDirector.invocationDispatch("1064a7e9", 18, this, *EmptyArgs.EMPTY)
        } else {
            isStarted = false
            getController().hide()
        }
    }

    /**
     * Keeps the root layout attached and its page stack intact; only the visibility and state
     * change, so show() can restore it.
     */
    fun hide() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 20)) {
            runtimeDirector.invocationDispatch("1064a7e9", 20, this, *EmptyArgs.EMPTY)
        } else {
            state = STATE_HIDDEN
            getRootLayout().visibility = 8
        }
    }

    /**
     * Each call registers another ActivityTracker, so repeated calls deliver every activity
     * callback more than once.
     */
    fun init(
        application_: Application,
        entry: EntryHost?,
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 6)) {
            runtimeDirector.invocationDispatch("1064a7e9", 6, this, application_, entry)
        } else {
            applicationValue = application_
            entryPage = entry
            application_.registerActivityLifecycleCallbacks(ActivityTracker())
        }
    }

    /**
     * Removing before adding leaves a single registration. Adding to a lifecycle that is already
     * started replays ON_START, which calls start(); because start has already set isStarted, that
     * replay does nothing.
     */
    fun registerProcessObserver() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 21)) {
            runtimeDirector.invocationDispatch("1064a7e9", 21, this, *EmptyArgs.EMPTY)
        } else {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(applicationLifecycle)
            ProcessLifecycleOwner.get().lifecycle.addObserver(applicationLifecycle)
        }
    }

    /**
     * True only in STATE_SHOWN; a hidden overlay with pages still stacked reports false.
     */
    val isShowing: Boolean
        get() {
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 22)) {
                runtimeDirector.invocationDispatch("1064a7e9", 22, this, *EmptyArgs.EMPTY) as Boolean
            } else {
                state == STATE_SHOWN
            }
        }

    /**
     * Removes the top page, not necessarily the one whose back event fired, and needs at least one
     * page stacked because removeAt(-1) throws on an empty list. Example: with pages [entry,
     * detail], the first call leaves [entry]; the second empties the list, sets STATE_NONE and
     * detaches the root layout from the window.
     */
    fun popPage() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 16)) {
            runtimeDirector.invocationDispatch("1064a7e9", 16, this, *EmptyArgs.EMPTY)
            return
        }
        val last = pageList.removeAt(pageList.size - 1)
        getRootLayout().removeView(last as View)
        if (pageList.isEmpty()) {
            state = STATE_NONE
            getWindowManager().removeView(getRootLayout())
        }
    }

    fun pushPage(entry: EntryHost) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 13)) {
            runtimeDirector.invocationDispatch("1064a7e9", 13, this, entry)
            return
        }
        // The entry is stacked even when it is not a View. Only View entries are attached, get a
        // back listener and show the root layout (STATE_SHOWN).
        pageList.add(entry)
        val v = entry as? View
        if (v != null) {
            attachBackListener(entry)
            v.layoutParams =
                FrameLayout.LayoutParams(
                    -1,
                    -1,
                ).apply {
                    topMargin = 50F.dp2px()
                }
            getRootLayout().addView(v)
            // Because show runs on every push, pushing onto a hidden overlay makes it visible
            // again.
            show()
        }
    }

    /**
     * Changes only state and visibility; it relies on the root layout already being in the window,
     * which showPage and showEntryPage arrange.
     */
    fun show() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 10)) {
            runtimeDirector.invocationDispatch("1064a7e9", 10, this, *EmptyArgs.EMPTY)
        } else {
            state = STATE_SHOWN
            getRootLayout().visibility = 0
        }
    }

    /**
     * Wires the page's back event to popPage, which always pops the top of the stack.
     */
    fun attachBackListener(entry: EntryHost) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 14)) {
            runtimeDirector.invocationDispatch("1064a7e9", 14, this, entry)
        } else {
            entry.setEventListener(
                object : EntryHost.EventListener2 {

                    override fun onBack() {
                        val runtimeDirector = m__m
                        if (runtimeDirector != null &&
                            runtimeDirector.isRedirect("-3ab82a13", 0)
                        ) {
                            runtimeDirector.invocationDispatch("-3ab82a13", 0, this, *EmptyArgs.EMPTY)
                        } else {
                            popPage()
                        }
                    }
                },
            )
        }
    }

    /**
     * Does nothing while isStarted is true, so repeated ON_START events do not show the controller
     * twice.
     */
    fun start() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 17)) {
            runtimeDirector.invocationDispatch("1064a7e9", 17, this, *EmptyArgs.EMPTY)
        } else if (isStarted) {
        } else {
            // Set before registerProcessObserver so that the ON_START replayed by addObserver
            // finds the guard already set.
            isStarted = true
            getController().show()
            registerProcessObserver()
        }
    }

    /**
     * Hides the controller, attaches the root layout, pushes entryPage and then starts the
     * controller again. The root layout is added without checking state; toggle calls this only in
     * STATE_NONE. If entryPage is null or not a View, the controller stays stopped and nothing is
     * shown.
     */
    fun showEntryPage() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1064a7e9", 11)) {
            runtimeDirector.invocationDispatch("1064a7e9", 11, this, *EmptyArgs.EMPTY)
        } else {
            stopController()
            if (entryPage != null && entryPage is View) {
                getWindowManager().addView(getRootLayout(), createLayoutParams())
                pushPage(entryPage!!)
                start()
            }
        }
    }

    /**
     * Keeps currentActivity pointing at the latest AppCompatActivity and ignores other activity
     * types. Its m__m is separate from the outer object's field.
     */
    private class ActivityTracker : ActivityLifecycleHandler() {
        companion object {
            // Hotfix redirect for this class's methods.
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun onActivityCreated(
            activity: Activity,
            bundle: Bundle?,
        ) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("11200ab8", 0)) {
                runtimeDirector.invocationDispatch("11200ab8", 0, this, activity, bundle)
            } else if (activity is AppCompatActivity) {
                WolfUiKernel.currentActivity = WeakReference(activity)
            }
        }

        /**
         * Resume runs both after creation and on returning to an activity, so the reference
         * follows whichever activity came to the front last.
         */
        override fun onActivityResumed(activity: Activity) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("11200ab8", 1)) {
                runtimeDirector.invocationDispatch("11200ab8", 1, this, activity)
            } else if (activity is AppCompatActivity) {
                WolfUiKernel.currentActivity = WeakReference(activity)
            }
        }
    }
}
