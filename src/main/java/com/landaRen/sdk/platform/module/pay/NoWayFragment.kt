/*
 * Shows a NoPayWayLayout for the pay ways set on the fragment and forwards the clicked type to
 * callback through PayClickCallback. PayClickCallback reads that field at click time. setLocked
 * passes a lock state to the layout's button once the view exists. Each method first lets a
 * RuntimeDirector in m__m take the call.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.landaRen.sdk.platform.module.pay.view.NoPayWayLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 付款页面
 */
class NoWayFragment : Fragment() {

    /**
     * 用户可选的支付方式
     */
    var payWays: IntArray? = null

    /**
     * Defaults to NoWayFragmentCallback, which ignores the type.
     */
    var callback: (Int) -> Unit = NoWayFragmentCallback

    /**
     * 付款页面布局
     */
    var mLayout: NoPayWayLayout? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, arrayOf<Any?>(inflater, container, savedInstanceState)) as View?
        } else {
            // Throws if the fragment has no activity or if payWays is still null; the layout is
            // built with the application context rather than the activity.
            val context = activity!!.applicationContext


            mLayout = NoPayWayLayout(context, payWays!!)
            mLayout!!.payClick = PayClickCallback(this)
            mLayout
            }


    }

    /**
     * Before onCreateView has built the layout, mLayout is null and the call does nothing.
     */
    fun setLocked(isLock: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, arrayOf<Any>(isLock))
        } else if (mLayout != null) {
            mLayout!!.lockBtn(isLock)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Forwards the pay way chosen in the layout to [callback].
     */
    private class PayClickCallback(private val fragment: NoWayFragment) : (Int) -> Unit {
        override fun invoke(type: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOf<Any>(type))
                return
            }
            fragment.callback(type)
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    public companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
