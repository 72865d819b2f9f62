/*
 * Shows a PayWayLayout built from the pay ways and check result set on the fragment, and reports
 * the way the user clicks through callback. Callers set payWays, payWayEntity and callback before
 * the view is created. The layout's payClick is a PayClickCallback that reads fragment.callback at
 * click time, so replacing callback later still takes effect. Every method first lets a
 * RuntimeDirector in m__m take the call.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.module.pay.view.PayWayLayout
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * 付款页面
 */
class DefaultWayFragment : Fragment() {

    /**
     * 用户可选的支付方式
     */
    var payWays: IntArray? = null

    /**
     * 检测支付方式的结果
     */
    var payWayEntity: CheckPayWayEntity = CheckPayWayEntity()

    /**
     * Defaults to DefaultWayFragmentCallback, which ignores the type.
     */
    var callback: (Int) -> Unit = DefaultWayFragmentCallback

    /**
     * 付款页面布局
     */
    lateinit var mLayout: PayWayLayout


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, arrayOf<Any?>(inflater, container, savedInstanceState)) as View?
        } else {
            if (activity == null) {
                return null
            }
            // A null or empty payWays array makes the fragment show a toast, finish its activity
            // and return no view.
            if (payWays == null || (payWays == null || payWays!!.size == 0)) {
                ToastUtils.show("数据异常，请稍后重试")
                activity!!.finish()
                return null
            }
            mLayout = PayWayLayout(activity!!, payWays!!, payWayEntity)
            mLayout.payClick = PayClickCallback(this)
            mLayout
        }
    }

    /**
     * mLayout is lateinit, so calling this before onCreateView has built the layout throws
     * UninitializedPropertyAccessException.
     */
    fun resetPayState() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, EmptyArgs.EMPTY)
        } else {
            mLayout.resetPayState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Forwards the pay way chosen in the layout to [callback].
     */
    private class PayClickCallback(private val fragment: DefaultWayFragment) : (Int) -> Unit {
        override fun invoke(type: Int) {
            // The nested class checks its own m__m, separate from the fragment's, under index 0.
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
