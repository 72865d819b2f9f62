/*
 * Implements ComboCompact with methods whose own bodies do almost nothing, so all real behaviour
 * comes from the companion's RuntimeDirector. Each method reads the static director and checks
 * isRedirect for the class tag and a fixed index. If the director claims the call, the method
 * forwards this and all its arguments to invocationDispatch. When the call is not claimed, payPlat
 * returns an empty string, pay and payWithPlat report onUnknown("no-op") to their callback, and
 * the other methods return without effect, so getProductList never calls its callback.
 */
package zennorio.bridge

import android.app.Activity
import com.landaren.zennorio.interfaces.CloudProductListCallback
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.interfaces.SdkPayCallback
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItem
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import service.ImplementedBy

@ImplementedBy(ComboCompact::class)
/**
 * No-op pay service; every call can be taken over by the hotfix runtime.
 */
class PayBridge : ComboCompact {

    companion object {
        // Set by the hotfix runtime to redirect calls to patched code.
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun payPlat(payPlat: Int): String {
        val m__m = PayBridge.m__m
        if (m__m != null && m__m.isRedirect("492c24bc", 0)) {
            // A null or non-String dispatch result makes this cast throw instead of falling back
            // to the empty string.
            return m__m.invocationDispatch("492c24bc", 0, this, payPlat) as String
        }
        return ""
    }

    override fun pay(
        payPlat: Int,
        productId: String,
        productName: String,
        productDesc: String,
        expand: String,
        currency: String,
        callback: SdkPayCallback,
    ) {
        val m__m = PayBridge.m__m
        // The indices do not follow declaration order: pay uses 2, while payWithPlat, declared
        // after it, uses 1.
        if (m__m != null && m__m.isRedirect("492c24bc", 2)) {
            m__m.invocationDispatch("492c24bc", 2, this, payPlat, productId, productName, productDesc, expand, currency, callback)
            return
        }
        // Completing through the callback ensures a caller waiting on it still gets an answer when
        // no payment runs.
        callback.onUnknown("no-op")
    }

    override fun payWithPlat(activity: Activity, payPlat: Int, data: String, onlyInterceptLogin: Boolean, callback: SdkPayCallback) {
        val m__m = PayBridge.m__m
        if (m__m != null && m__m.isRedirect("492c24bc", 1)) {
            m__m.invocationDispatch("492c24bc", 1, this, activity, payPlat, data, onlyInterceptLogin, callback)
            return
        }
        callback.onUnknown("no-op")
    }

    override fun getProductList(products: List<GoodItem>, page: Int, callback: CloudProductListCallback) {
        val m__m = PayBridge.m__m
        if (m__m != null && m__m.isRedirect("492c24bc", 4)) {
            m__m.invocationDispatch("492c24bc", 4, this, products, page, callback)
            return
        }
    }

    override fun retryOrder() {
        val m__m = PayBridge.m__m
        if (m__m != null && m__m.isRedirect("492c24bc", 3)) {
            m__m.invocationDispatch("492c24bc", 3, this, *EmptyArgs.EMPTY)
        }
    }

    override fun initPayAfterRealInit() {
        val m__m = PayBridge.m__m
        if (m__m != null && m__m.isRedirect("492c24bc", 6)) {
            m__m.invocationDispatch("492c24bc", 6, this, *EmptyArgs.EMPTY)
        }
    }

    override fun updateActivity(activity: Activity) {
        val m__m = PayBridge.m__m
        if (m__m != null && m__m.isRedirect("492c24bc", 5)) {
            m__m.invocationDispatch("492c24bc", 5, this, activity)
            return
        }
    }
}
