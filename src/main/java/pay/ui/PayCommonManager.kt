/*
 * Fetches the store page over the network, caches it in a process-wide singleton, and computes the
 * width of a pay item from the activity size. fetchStorePage sends one request whose type list
 * holds only the STORE_PAGE ordinal. A response passes through acceptResult into
 * StorePageFetchCallback, which posts the page to the view model and stores it in storePage. An
 * error passes through acceptError into IgnoreErrorCallback, which drops it. Each method and
 * accessor first asks runtimeDirector whether its index is redirected and, if so, hands the call
 * to invocationDispatch and skips its own body.
 */
package pay.ui

import app.pay.PayViewModel
import app.log.Logger
import android.annotation.SuppressLint
import android.app.Activity
import com.landaren.zennorio.commonlib.bean.QueueNewsListBean
import com.landaren.zennorio.commonlib.bean.QueueNewsReqBody
import com.landaren.zennorio.commonlib.bean.QueueNewsType
import com.landaren.zennorio.commonlib.bean.StorePage
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import app.util4.ScreenUtils2
import zennorio.launch.ZennoRioConfig
import com.landaren.zennorio.commonlib.utils.getScaleRatio
import com.landaren.zennorio.commonlib.utils.isSmallScreen
import app.util4.AppUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import network.RetrofitClient
import net.garrobex.QueueNewsApi
import app.build.BuildConfig

object PayCommonManager {
    /**
     * Null unless assigned from outside; while null, the redirect checks in this object's members
     * are skipped and the local bodies run.
     */
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * Holds the last store page from a successful fetch, or null before one. Only code inside this
     * object can write it, and StorePageFetchCallback is the one writer. A response whose data is
     * null overwrites a cached page with null.
     */
    var storePage: StorePage? = null
        get() {
            runtimeDirector?.let {
                if (it.isRedirect("81c6393", 2)) {
                    return it.invocationDispatch("81c6393", 2, this, *EmptyArgs.EMPTY) as StorePage?
                }
            }
            return field
        }
        private set(value) {
            runtimeDirector?.let {
                if (it.isRedirect("81c6393", 6)) {
                    it.invocationDispatch("81c6393", 6, null, value)
                    return
                }
            }
            field = value
        }

    /**
     * Returns at once and delivers the result later through callbacks. Nothing is sent when
     * module_fetchStorePageResource is off. The Disposable from subscribe is not kept, hence the
     * CheckResult suppression, so the request cannot be cancelled here. Calling with no view model
     * still refreshes storePage.
     */
    @SuppressLint("CheckResult")
    fun fetchStorePage(payViewModel: PayViewModel? = null) {
        runtimeDirector?.let {
            if (it.isRedirect("81c6393", 0)) {
                it.invocationDispatch("81c6393", 0, this, payViewModel)
                return
            }
        }
        if (BuildConfig.module_fetchStorePageResource) {
            val onSuccess = StorePageFetchCallback(payViewModel)
            val onError = IgnoreErrorCallback
            AppUtils.applySchedulers(RetrofitClient.getOrCreate(QueueNewsApi::class.java)
                .getQueueNewsList(QueueNewsReqBody(listOf(QueueNewsType.STORE_PAGE.ordinal))))
                .subscribe(
                    { acceptResult(onSuccess, it) },
                    { acceptError(onError, it) }
                )
        }
    }

    /**
     * On success it logs, then posts entity.data?.storePage to the view model's storePageData when
     * a view model was given, and then caches the same value in storePage.
     */
    private class StorePageFetchCallback(private val payViewModel : PayViewModel?) : (BaseEntity<QueueNewsListBean?>) -> Unit {
        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }

        override fun invoke(entity: BaseEntity<QueueNewsListBean?>) {
            runtimeDirector?.let { rd ->
                if (rd.isRedirect("4ec30d74", 0)) {
                    rd.invocationDispatch("4ec30d74", 0, this, entity)
                    return
                }
            }
            Logger.log("fetchStorePage: succeed")
            payViewModel?.storePageData?.postValue(entity.data?.storePage)
            storePage = entity.data?.storePage
        }
    }

    /**
     * Apart from the redirect check the body is empty, so a failed fetch leaves storePage and the
     * view model unchanged.
     */
    private object IgnoreErrorCallback : (Throwable) -> Unit {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke(e: Throwable) {
            runtimeDirector?.let { rd ->
                if (rd.isRedirect("4ec30d75", 0)) {
                    rd.invocationDispatch("4ec30d75", 0, this, e)
                    return
                }
            }
        }
    }

    /**
     * Gives the success path its own redirect index, 4; otherwise it simply invokes callback with
     * result.
     */
    private fun <T> acceptResult(callback: (T) -> Unit, result: T) {
        runtimeDirector?.let {
            if (it.isRedirect("81c6393", 4)) {
                it.invocationDispatch("81c6393", 4, null, callback, result)
                return
            }
        }
        callback.invoke(result)
    }

    /**
     * Gives the error path its own redirect index, 5; otherwise it passes error straight to
     * callback.
     */
    private fun <T> acceptError(callback: (T) -> Unit, error: T) {
        runtimeDirector?.let {
            if (it.isRedirect("81c6393", 5)) {
                it.invocationDispatch("81c6393", 5, null, callback, error)
                return
            }
        }
        callback.invoke(error)
    }


    /**
     * Computes the width of one of three items in a row: the activity width minus both paddings
     * and a fixed block of 6 + 130 × scaleRatio dp, divided by 3. Example: with width 2400,
     * paddings of 60 each, a normal screen (ratio 1), and dpToPx(136) giving 408, the result is
     * (2400 - 528) / 3 = 624.
     */
    fun fixItemWidth(activity: Activity): Int {
        runtimeDirector?.let {
            if (it.isRedirect("81c6393", 3)) {
                return it.invocationDispatch("81c6393", 3, this, activity) as Int
            }
        }
        val width = ZennoRioConfig.getActivityResolution(activity)[0]
        // On small screens only the 130 dp part shrinks; a ratio of 0.8 gives 6 + 104 = 110 dp.
        val scaleRatio = if (activity.isSmallScreen()) activity.getScaleRatio() else 1f
        // getDimension returns pixels as a Float, and toInt truncates each padding before the sum.
        val leftPadding = activity.resources.getDimension(R.dimen.payment_ui_left_padding).toInt()
        val rightPadding = activity.resources.getDimension(R.dimen.payment_ui_right_padding).toInt()
        // Integer division drops the remainder, and there is no lower bound: if paddings plus the
        // fixed block exceed width, the result is negative.
        var itemWidth = (
                width
                        - (leftPadding + rightPadding + ScreenUtils2.dpToPx(6 + 130 * scaleRatio))
                ) / 3
        Logger.log("FloatPayGameGoodItemViewV2: fixItemWidth width = $itemWidth")
        return itemWidth
    }
}
