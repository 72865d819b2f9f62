/*
 * Hosts an SDK screen whose behaviour is supplied by a replaceable UI event that is looked up from
 * ReplaceableUIManager by interface id. Construction resolves the event's elements manager, and
 * the init block then hands the SdkActivity to the event. Each method first asks runtimeDirector
 * whether its own index is redirected; if it is, the arguments go to invocationDispatch, and
 * otherwise lookups go to the elements manager and lifecycle callbacks go to the event.
 */
package com.landaRen.sdk.platform.module.login.view

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class BaseInterfaceActivity @JvmOverloads constructor(
    interfaceId: String,
    sdkActivity: SdkActivity,
    intent: Intent? = null
) : BaseActivity(sdkActivity, intent) {

    companion object {
        // Hotfix dispatcher; when set, redirected calls are handled by a patch
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    private var eventId: String? = interfaceId

    /**
     * Resolved once at construction, so findElementById keeps using this manager even if
     * ReplaceableUIManager later maps the id to another event.
     */
    private val elementsManager: IElementsManager =
        ReplaceableUIManager.getInterfaceEvent(interfaceId).elementsManager()

    /**
     * Looked up again on every read rather than cached; it is null when eventId is null or the
     * event is not a BaseActivityComboUIEvent, and the lifecycle forwards below then do nothing.
     */
    private val baseActivityComboUIEvent: BaseActivityComboUIEvent<out IUILifecycle>?
        get() {
            return if (runtimeDirector?.isRedirect(
                    5
                ) == true
            ) {
                runtimeDirector?.invocationDispatch(
                    5, this, arrayOf<Any?>()
                ) as BaseActivityComboUIEvent<out IUILifecycle>?
            } else {
                (eventId?.let {
                    ReplaceableUIManager.getInterfaceEvent(it)
                } as? BaseActivityComboUIEvent<out IUILifecycle>)
            }
        }


    /**
     * Runs after the property initializers above; if the event is some other type, the activity is
     * silently not attached.
     */
    init {
        (ReplaceableUIManager.getInterfaceEvent(interfaceId) as? BaseActivityComboUIEvent<*>)?.setActivity(
            sdkActivity
        )
    }

    fun findElementById(elementId: String): ComboElement {
        return if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(
                0,
                this,
                arrayOf<Any?>(elementId)
            ) as ComboElement
        } else {
            elementsManager.getElement(elementId)
        }
    }

    /**
     * The default path only forwards the result to the event; it does not call the superclass
     * implementation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (runtimeDirector?.isRedirect(
                1
            ) == true
        ) {
            runtimeDirector?.invocationDispatch(
                1, this, arrayOf<Any?>(
                    requestCode,
                    resultCode,
                    data
                )
            )
        } else {
            (baseActivityComboUIEvent as? BaseActivityComboUIEvent<IUILifecycle>)?.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }
    }

    /**
     * superBack and finish reach only the redirect; the default path ignores both and leaves back
     * handling to the event.
     */
    override fun onBackPressed(superBack: Boolean, finish: Boolean) {
        if (runtimeDirector?.isRedirect(
                4
            ) == true
        ) {
            runtimeDirector?.invocationDispatch(
                4, this, arrayOf<Any?>(
                    superBack,
                    finish
                )
            )
        } else {
            baseActivityComboUIEvent?.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (runtimeDirector?.isRedirect(
                2
            ) == true
        ) {
            runtimeDirector?.invocationDispatch(2, this, arrayOf<Any?>())
        } else {
            // The superclass teardown runs before the event is told it was destroyed.
            super.onDestroy()
            baseActivityComboUIEvent?.onDestroyed()
        }
    }

    /**
     * Returns true unless a redirect supplies the answer.
     */
    override fun comboUIEvent(): Boolean {
        return if (runtimeDirector?.isRedirect(
                3
            ) == true
        ) {
            runtimeDirector?.invocationDispatch(3, this, arrayOf<Any?>()) as Boolean
        } else {
            true
        }
    }


}
