/*
 * Adapts the ComboCompact payment interface to a platform SDK proxy. payWithPlat forwards the
 * order to the proxy and wraps the caller's SdkPayCallback in PayCallbackAdapter, which relays
 * each proxy result back unchanged. updateActivity writes the current Activity into two SDK
 * configuration singletons, so both hold the same one. Every method first asks a static
 * runtimeDirector whether its own index under the class's id is redirected. If it is, the
 * arguments go to invocationDispatch and the local body is skipped. The outer class and the
 * adapter each have their own director and id, and within each the indices are all distinct.
 */
package cloud.velnelin

import android.app.Activity
import com.torvinor.framework.base.SDKConfig
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.CloudPayCallback
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.zennorio.interfaces.CloudProductListCallback
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.SdkPayCallback
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItem
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import service.ImplementedBy

@ImplementedBy(ComboCompact::class)
class CloudPayComboCompact : ComboCompact {



    /**
     * Code 1 and code 2 each map to their own name; any other code, such as 0 or 3, falls back to
     * the string for 1. A redirected result is cast to String, so a non-String result throws
     * ClassCastException.
     */
    override fun payPlat(payPlat: Int): String {
        runtimeDirector?.takeIf { it.isRedirect("26f3de8f", 0) }
            ?.let { return it.invocationDispatch("26f3de8f", 0, this, payPlat) as String }
        return when (payPlat) {
            1 -> "alipay"
            2 -> "weixin"
            else -> "alipay"
        }
    }

    override fun getProductList(
        products: List<GoodItem>,
        gameId: Int,
        callback: CloudProductListCallback
    ) {
        runtimeDirector?.takeIf { it.isRedirect("26f3de8f", 4) }?.let {
            it.invocationDispatch(
                "26f3de8f",
                4,
                this,
                products, gameId, callback
            )
            return
        }
    }

    override fun updateActivity(activity: Activity) {
        runtimeDirector?.takeIf { it.isRedirect("26f3de8f", 5) }?.let {
            it.invocationDispatch(
                "26f3de8f",
                5,
                this,
                activity
            )
            return
        }
        // The return inside the redirect branch skips both writes; otherwise the framework config
        // and the platform config each keep the Activity passed last.
        SDKConfig.instance.activity = activity
        MDKConfig.getInstance().setActivity(activity)


    }

    override fun retryOrder() {
        runtimeDirector?.takeIf { it.isRedirect("26f3de8f", 3) }
            ?.invocationDispatch(
                "26f3de8f",
                3,
                this,
                *EmptyArgs.EMPTY
            )
    }

    override fun pay(
        payType: Int,
        productId: String,
        productName: String,
        productDesc: String,
        expand: String,
        currency: String,
        callback: SdkPayCallback
    ) {
        // The seven payment arguments reach the director in declaration order.
        runtimeDirector?.takeIf { it.isRedirect("26f3de8f", 2) }
            ?.invocationDispatch(
                "26f3de8f",
                2,
                this,
                payType, productId, productName, productDesc, expand, currency, callback
            )
    }

    override fun payWithPlat(activity: Activity, payPlat: Int, data: String, isVertical: Boolean, callback: SdkPayCallback) {
        runtimeDirector?.takeIf { it.isRedirect("26f3de8f", 1) }?.let {
            it.invocationDispatch(
                "26f3de8f",
                1,
                this,
                activity, payPlat, data, isVertical, callback
            )
            // Without this return a redirected call would also reach the proxy below.
            return
        }
        /* pay callback-> SDK callback  */
        MiHoYoSDKProxy.getInstance().payWithPlat(activity, payPlat, data, isVertical,
            PayCallbackAdapter(callback)
        )

    }


    override fun initPayAfterRealInit() {


        runtimeDirector?.takeIf { it.isRedirect("26f3de8f", 6) }
            ?.invocationDispatch(
                "26f3de8f",
                6,
                this,
                *EmptyArgs.EMPTY
            )

    }

    companion object {
        /**
         * Shared by all instances. While it is null, or isRedirect returns false, each method runs
         * the code written after its check.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

    }


    /**
     * Bridges CloudPayCallback to SdkPayCallback by holding the caller's callback and forwarding
     * each result to the method of the same name.
     */
    class PayCallbackAdapter(
        @JvmField val callback: SdkPayCallback,
    ) :
        CloudPayCallback {


        override fun onSuccess(orderCode: Int, msg: String?, productInfo: Map<String?, Any?>?) {
            // Inside the nested class, runtimeDirector resolves to the adapter's own companion
            // rather than the outer one, so the two are set separately.
            runtimeDirector?.takeIf { it.isRedirect("538dddd5", 0) }?.let {
                it.invocationDispatch(
                    "538dddd5",
                    0,
                    this,
                    orderCode, msg, productInfo
                )
                return
            }
            /* pay callback-> SDK callback  */
            @Suppress("UNCHECKED_CAST")
            callback.onSuccess(orderCode, msg, productInfo as Map<String, Any?>?)

        }

        override fun onFailed(errorCode: Int, msg: String?) {
            runtimeDirector?.takeIf { it.isRedirect("538dddd5", 2) }?.let {
                it.invocationDispatch(
                    "538dddd5",
                    2,
                    this,
                    errorCode, msg
                )
                return
            }
            /* pay callback-> SDK callback  */
            callback.onFailed(errorCode, msg)

        }

        override fun onCancel(cancelCode: Int, msg: String?) {
            runtimeDirector?.takeIf { it.isRedirect("538dddd5", 3) }?.let {
                it.invocationDispatch(
                    "538dddd5",
                    3,
                    this,
                    cancelCode, msg
                )
                return
            }
            /* pay callback-> SDK callback  */
            callback.onCancel(cancelCode, msg)

        }

        override fun onWechatNotInstall() {
            runtimeDirector?.takeIf { it.isRedirect("538dddd5", 4) }?.let {
                it.invocationDispatch(
                    "538dddd5",
                    4,
                    this,
                    *EmptyArgs.EMPTY
                )
                return
            }
            /* pay callback-> SDK callback  */
            callback.onWechatNotInstall()

        }

        override fun onUnknown(msg: String?) {

            // Indices do not follow declaration order: onUnknown uses 1, while onFailed uses 2.
            runtimeDirector?.takeIf { it.isRedirect("538dddd5", 1) }?.let {
                it.invocationDispatch(
                    "538dddd5",
                    1,
                    this,
                    msg
                )
                return
            }
            /* pay callback-> SDK callback  */
            callback.onUnknown(msg)


        }

        companion object {
            /**
             * A separate switch for the adapter, keyed by its own id. While it is null, every
             * callback forwards directly.
             */
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }
    }
}
