/*
 * Renders the native cashier screen and connects its views to two view models. VMNativeCashier is
 * scoped to this fragment and holds the pay-channel list, the selection, toasts and button state.
 * VMContainer is scoped to the activity and receives forwarded loading, success, result and close
 * events for the host. onViewCreated registers every observer and click handler before it calls
 * requestPayList, and each list emission then fills at most three fixed pay-channel slots.
 */
package com.landaren.sdk.payplatform.cashier.view

import android.animation.LayoutTransition
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.cashier.viewmodel.VMContainer
import com.landaren.sdk.payplatform.cashier.viewmodel.VMNativeCashier
import com.landaren.sdk.payplatform.kibana.KibanaTrack
import com.landaren.sdk.payplatform.lasion.databinding.FragmentLasionPayNativeCashierBinding
import com.landaren.sdk.payplatform.lasion.databinding.ViewLasionPayCashierPayChannelBinding
import com.landaren.sdk.payplatform.report.EventTrack
import com.landaren.sdk.payplatform.report.ShowType
import com.landaren.sdk.payplatform.utils.FontUtils
import com.landaren.sdk.payplatform.utils.LasionLog

import org.json.JSONObject

class FragmentNativeCashier: Fragment() {

    /**
     * Assigned in onCreateView, so it is usable only from that point on; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nativeCashierLayout: FragmentLasionPayNativeCashierBinding
    /**
     * Scoped to this fragment through viewModels(), so its state survives configuration changes
     * for as long as the fragment exists.
     */
    internal val nativeCashierVM: VMNativeCashier by viewModels()
    /**
     * Scoped to the activity through activityViewModels(), so the host and any other fragment see
     * the same instance and receive the events forwarded below.
     */
    private val containerVM: VMContainer by activityViewModels()
    private val cancelPayDialogTag = "CANCEL_PAY_FRAGMENT"
    /**
     * Created lazily and then reused, which is why the close handler checks isAdded before showing
     * it again.
     */
    private val cancelPayDialog: DialogCancelPay by lazy { DialogCancelPay() }

    private fun initView() {
        LasionLog.d("initView")
        nativeCashierLayout.payImmediately.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                LasionLog.d("payImmediately onSingleClick")
                // Starts order creation and payment in the view model, then records the click
                // stage for tracking.
                nativeCashierVM.createOrderAndPay()

                KibanaTrack.kibanaRecord(mutableMapOf<String, Any>("pay_platform_stage" to "start_pay_click"))
            }
        })

        nativeCashierLayout.closeCashierButton.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                LasionLog.d("closeCashierButton onSingleClick")
                // Showing a DialogFragment that is already added throws, so repeated taps while
                // the dialog is up are ignored.
                if(!cancelPayDialog.isAdded) {
                    cancelPayDialog.show(parentFragmentManager, cancelPayDialogTag)
                }
            }
        })
    }

    private fun initViewModel() {
        LasionLog.d("initViewModel")

        nativeCashierVM.loadingStatusLiveData.observe(viewLifecycleOwner) {
            LasionLog.d("loadingStatusLiveData $it")
            // Loading state is shown by the container rather than by this fragment.
            containerVM.showLoading.postValue(it)
        }

        nativeCashierVM.buttonEnable.observe(viewLifecycleOwner) {
            LasionLog.d("payImmediatelyButtonEnable $it")
            nativeCashierLayout.payImmediately.isEnabled = it
            // While the pay button is disabled, the close button also stops taking clicks, so the
            // cancel dialog cannot open mid-request.
            nativeCashierLayout.closeCashierButton.isClickable = it
        }

        nativeCashierVM.payPlatList.observe(viewLifecycleOwner) { it ->
            LasionLog.d("nativeCashierConfig observe")
            // The screen stays hidden until the first list arrives; every later emission rebinds
            // all slots.
            nativeCashierLayout.root.visibility = View.VISIBLE
            nativeCashierLayout.cashierCommodityAmount.text = nativeCashierVM.getOrderAmount()
            nativeCashierLayout.cashierCommodityName.text = CashierConfig.currentOrderInfo?.productName
            // A marquee scrolls only while the view is focused and selected, and a repeat limit of
            // -1 keeps it scrolling forever.
            nativeCashierLayout.cashierCommodityName.requestFocus()
            nativeCashierLayout.cashierCommodityName.isSelected = true
            nativeCashierLayout.cashierCommodityName.ellipsize = TextUtils.TruncateAt.MARQUEE
            nativeCashierLayout.cashierCommodityName.marqueeRepeatLimit = -1

            // Set on every payPlatList emission. It hides the "more" row and reveals the folded
            // slots. The third slot is revealed only when the list has at least three entries.
            nativeCashierLayout.cashierPayChannelMore.root.setOnClickListener { _ ->
                EventTrack.reportSelectFoldPay()

                nativeCashierLayout.cashierPayChannelMore.root.visibility = View.GONE
                // The transition is attached just before the hidden rows appear, so their reveal
                // animates over 300 ms.
                LayoutTransition().also { layoutTransition ->
                    layoutTransition.setDuration(300L)
                    nativeCashierLayout.cashierPayChannels.layoutTransition = layoutTransition
                }
                nativeCashierLayout.cashierPayChannelSecond.root.visibility = View.VISIBLE
                // With exactly two entries the third slot has no data and stays hidden.
                if (it.payPlats.size >= 3){
                    nativeCashierLayout.cashierPayChannelThird.root.visibility = View.VISIBLE
                }
            }

            // Index 0, 1 and 2 map to the first, second and third slots; any later index leaves
            // the binding null, so the run block is skipped and that entry is not shown. When
            // folding, only the first slot and the "more" row are visible at first. For example,
            // three entries with needFoldPayChannel true show slot one plus "more", and tapping
            // "more" reveals slots two and three. When not folding, every filled slot is visible
            // at once.
            for ((index,data) in it.payPlats.withIndex()) {
                var payChannelBinding: ViewLasionPayCashierPayChannelBinding? = null
                when (index) {
                    0 -> {
                        payChannelBinding = nativeCashierLayout.cashierPayChannelFirst
                        payChannelBinding.root.visibility = View.VISIBLE
                        if (it.needFoldPayChannel) {
                            nativeCashierLayout.cashierPayChannelMore.root.visibility = View.VISIBLE
                        }
                    }
                    1 -> {
                        payChannelBinding = nativeCashierLayout.cashierPayChannelSecond
                        if (!it.needFoldPayChannel) {
                            payChannelBinding.root.visibility = View.VISIBLE
                        }
                    }
                    2 -> {
                        payChannelBinding = nativeCashierLayout.cashierPayChannelThird
                        if (!it.needFoldPayChannel) {
                            payChannelBinding.root.visibility = View.VISIBLE
                        }
                    }
                }
                payChannelBinding?.run {
                    // animated icons loop forever
                    Glide.with(activity).load(data.patTypeIconUrl).into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable?,
                            transition: Transition<in Drawable>?
                        ) {
                            // Static drawables are set as they are; only a GIF needs its loop
                            // count and an explicit start.
                            if (resource is GifDrawable) {
                                resource.setLoopCount(-1)
                                resource.start()
                            }
                            payChannelBinding.payChannelIcon.setImageDrawable(resource)
                        }
                    })
                    payChannelBinding.payChannelName.text = data.payTypeShowingName
                    // INVISIBLE rather than GONE keeps the tip's space, so rows keep the same
                    // layout whether or not a tip shows.
                    payChannelBinding.payChannelRecommendTip.visibility = if (data.isRecommend) View.VISIBLE else View.INVISIBLE
                    payChannelBinding.payChannelMarketingTip.visibility = if (data.isMarketMessageShowing) View.VISIBLE else View.INVISIBLE
                    payChannelBinding.payChannelMarketingTip.text = data.marketWord
                    // The initial check mark follows the selectedIndex carried in the emitted
                    // list.
                    payChannelBinding.payChannelCheckbox.isChecked = index == it.selectedIndex


                    // Tapping the row that is already checked returns early, so it causes no
                    // repost and no second switch report.
                    payChannelBinding.root.setOnClickListener { v: View ->
                        if (payChannelBinding.payChannelCheckbox.isChecked) {
                            return@setOnClickListener
                        }
                        LasionLog.v("payChannelBinding $index checked")
                        // The checkbox is set directly for immediate feedback, because postValue
                        // delivers later; the selectPayType observer then clears the other slots.
                        payChannelBinding.payChannelCheckbox.isChecked = true
                        nativeCashierVM.selectPayType.postValue(index)
                        nativeCashierVM.setCurrentSelectPay(data)
                        // Tracking reads the channel from the list captured at this emission, by
                        // the same index as the row.
                        EventTrack.let { track ->
                            track.wechatUseType = ""
                            track.setCurrentSelectPayType(
                                it.payPlats[index].payPlat,
                                it.payPlats[index].payTypeChannelName
                            )
                            track.reportSwitchPay(it.payPlats[index].payTypeChannelName)
                        }


                    }
                }
            }

            // Loading is hidden only after every slot has been bound.
            containerVM.showLoading.postValue(false)
            EventTrack.reportCashierShow(ShowType.FIRST)

            KibanaTrack.kibanaRecord(mutableMapOf<String, Any>("pay_platform_stage" to "show_native_cashier_success",
                "stage_param" to JSONObject().apply {
                    put("native_cashier_fold", it.needFoldPayChannel)
                    put("select_pay_index", it.selectedIndex)
                }))
        }

        nativeCashierVM.selectPayType.observe(viewLifecycleOwner) { it ->
            LasionLog.d("selectPayType observe $it")
            // Exactly one slot ends up checked for values 0 to 2; any other value leaves all three
            // unchecked.
            nativeCashierLayout.cashierPayChannelFirst.payChannelCheckbox.isChecked = it == 0
            nativeCashierLayout.cashierPayChannelSecond.payChannelCheckbox.isChecked = it == 1
            nativeCashierLayout.cashierPayChannelThird.payChannelCheckbox.isChecked = it == 2
            KibanaTrack.kibanaRecord(mutableMapOf<String, Any>("pay_platform_stage" to "native_cashier_change_select",
                "stage_param" to JSONObject().apply {
                    put("select_pay_index", it)
                }))
        }

        nativeCashierVM.toastShowLiveData.observe(viewLifecycleOwner) {
            LasionLog.d("toastShowLiveData observe $it")
            // The text is shown and the view model's toast timer is started; hiding comes
            // separately through toastHideLiveData.
            nativeCashierLayout.cashierToastView.text = it
            nativeCashierLayout.cashierToastView.visibility = View.VISIBLE
            nativeCashierVM.toastTimerStart()
        }

        nativeCashierVM.toastHideLiveData.observe(viewLifecycleOwner) {
            LasionLog.d("toastHideLiveData observe $it")
            nativeCashierLayout.cashierToastView.visibility = View.GONE
        }

        nativeCashierVM.paySuccessFragment.observe(viewLifecycleOwner) {
            LasionLog.d("paySuccessFragment observe $it")
            // Success is forwarded to the container rather than handled here.
            containerVM.paySuccessFragment.postValue(it)
        }

        nativeCashierVM.loadingNetError.observe(viewLifecycleOwner) {
            LasionLog.d("loadingNetError observe $it")
            // DialogNetErrorTip
            it.firstNotNullOf { entry ->
                DialogNetErrorTip(entry.key, entry.value).show(parentFragmentManager, null)
            }
        }
        nativeCashierVM.payResultFunc.observe(viewLifecycleOwner) {
            LasionLog.d("payResultFunc observe")
            // Pay results are passed through to the container unchanged.
            containerVM.payResultFunc.postValue(it)
        }

        nativeCashierVM.cashierClose.observe(viewLifecycleOwner) {
            LasionLog.d("cashierClose observe $it")
            // Closing the cashier is handled by the container, which owns the activity.
            containerVM.closeActivity.postValue(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LasionLog.d("onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LasionLog.d("onCreateView")
        nativeCashierLayout = FragmentLasionPayNativeCashierBinding.inflate(inflater, container, false)
        return nativeCashierLayout.root
    }

    override fun onPause() {
        super.onPause()
        LasionLog.d("onPause")
        // Lets the view model react to the fragment leaving the foreground, paired with
        // fragmentOnResume.
        nativeCashierVM.fragmentOnPause()
    }

    override fun onResume() {
        super.onResume()
        LasionLog.d("onResume")
        nativeCashierVM.fragmentOnResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LasionLog.d("onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // Sets a shared flag on CashierConfig to record that the native cashier was shown.
        CashierConfig.finalNativeCashier = true
        // Observers are registered first so the list requested below is rendered as soon as it is
        // posted.
        initViewModel()
        initView()
        nativeCashierVM.requestPayList()
        FontUtils.run {
            val typeface = FontUtils.createTypeface(nativeCashierLayout.root.context)?.also {
                applyFont(nativeCashierLayout.root,it)
            }
            // The italic button style is applied only when no custom typeface could be created.
            if (typeface == null && CashierConfig.buttonTextItalic) {
                changeButtonStyle(nativeCashierLayout.root)
            }
        }
        // Records that the screen started showing, separate from the success stage logged once the
        // list renders.
        KibanaTrack.kibanaRecord(mutableMapOf<String, Any>("pay_platform_stage" to "show_native_cashier"))
    }
}
