/*
 * Bridges calls to ComboForUnity through one shared manager and passes Unity messages on to
 * registered observers. invoke and invokeReturn forward a function name and params unchanged,
 * while the login variants first add the login_ prefix. Each message given to sendUnityMessage
 * reaches every observer in the set. Every public method, and the observer's default callback,
 * first defers to m__m when it reports a redirect for that method's index.
 */
package com.landaren.gamecloud.torvinor

import com.landaren.torvinor.ComboForUnity
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class TorviNorManager {

    companion object {

        /** Hotfix redirect hook; when set, calls are dispatched to a patch */
        @JvmField
        var m__m: RuntimeDirector? = null

        /** Function name prefix for login */
        const val FUNC_NAME_PREFIX_LOGIN = "login_"

        /**
         * The instance is taken from the holder object, so every caller shares one manager and one
         * observer set.
         */
        val instance: TorviNorManager = TorviNorHolder.holder

    }

    /**static inner class for singleton*/
    object TorviNorHolder {
        val holder = TorviNorManager()
    }

    fun invoke(funcName: String?, params: String?, from: Int) {

        if (TorviNorManager.m__m != null && TorviNorManager.m__m!!.isRedirect("64747612", 1)) {

            TorviNorManager.m__m!!.invocationDispatch(
                "64747612", 1, this,
                *arrayOf<Any?>(funcName, params, Integer.valueOf(from))
            )
        } else {

            ComboForUnity.invoke(funcName, params, from)

        }
    }

    fun invokeReturn(funcName: String?, params: String?): String? {

        if (TorviNorManager.m__m != null && TorviNorManager.m__m!!.isRedirect("64747612", 0)) {
            return TorviNorManager.m__m!!.invocationDispatch(
                "64747612",
                0,
                this,
                *arrayOf<Any?>(funcName, params)
            ) as String?

        } else {
            return ComboForUnity.invokeReturn(funcName, params)
        }
    }

    /** Login section */
    fun loginInvoke(funcName: String?, params: String?, from: Int) {

        if (TorviNorManager.m__m != null && TorviNorManager.m__m!!.isRedirect("64747612", 3)) {

            TorviNorManager.m__m!!.invocationDispatch(
                "64747612", 3, this,
                *arrayOf<Any?>(funcName, params, Integer.valueOf(from))
            )
        } else {

            // For example, funcName "auth" becomes "login_auth", and a null name becomes an empty
            // string with no prefix. Going through invoke means a redirect on index 1 can still
            // intercept login calls.
            invoke(if (funcName != null) {
                FUNC_NAME_PREFIX_LOGIN + funcName
            } else "", params, from)

        }
    }

    fun loginInvokeReturn(funcName: String?, params: String?): String? {

        if (TorviNorManager.m__m != null && TorviNorManager.m__m!!.isRedirect("64747612", 2)) {
            return TorviNorManager.m__m!!.invocationDispatch(
                "64747612",
                2,
                this,
                *arrayOf<Any?>(funcName, params)
            ) as String?

        } else {
            // Unlike loginInvoke, this calls ComboForUnity directly instead of invokeReturn, so a
            // redirect on index 0 never sees login calls.
            return ComboForUnity.invokeReturn(if (funcName != null) {
                FUNC_NAME_PREFIX_LOGIN + funcName
            } else "",
                params)
        }
    }

    open class TorviNorObserver {
        /**
         * The default body only dispatches when redirected and otherwise ignores the message.
         * Subclasses override it to receive messages.
         */
        open fun onUnitySend(message: String) {

            if (TorviNorObserver.m__m != null && TorviNorObserver.m__m!!.isRedirect(
                    "-729428cc",
                    0
                )
            ) {

                TorviNorObserver.m__m!!.invocationDispatch(
                    "-729428cc", 0, this,
                    *arrayOf<Any?>(message)
                )
            }
        }

        companion object {
            /** Hotfix redirect hook; when set, calls are dispatched to a patch */
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Adding the same observer twice keeps a single entry. Entries compare by identity unless a
     * subclass overrides equals, and the iteration order is not defined.
     */
    private val observers = HashSet<TorviNorObserver>()

    fun setObserver(observer: TorviNorObserver) {

        if (TorviNorManager.m__m != null && TorviNorManager.m__m!!.isRedirect("64747612", 4)) {

            TorviNorManager.m__m!!.invocationDispatch(
                "64747612", 4, this,
                *arrayOf<Any?>(observer)
            )
        } else {

            observers.add(observer)

        }
    }

    fun removeObserver(observer: TorviNorObserver) {

        if (TorviNorManager.m__m != null && TorviNorManager.m__m!!.isRedirect("64747612", 6)) {

            TorviNorManager.m__m!!.invocationDispatch(
                "64747612", 6, this,
                *arrayOf<Any?>(observer)
            )
        } else {

            observers.remove(observer)

        }
    }

    fun sendUnityMessage(message: String) {
        if (TorviNorManager.m__m != null && TorviNorManager.m__m!!.isRedirect("64747612", 5)) {
            TorviNorManager.m__m!!.invocationDispatch("64747612", 5, this, *arrayOf<Any?>(message))
            return
        } else {
            // onUnitySend must not call setObserver or removeObserver, because changing the set
            // during this loop makes the HashSet iterator throw ConcurrentModificationException.
            for (observer in observers) {

                observer.onUnitySend(message);

            }
        }
    }

}
