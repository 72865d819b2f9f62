/*
 * Shows a paged list of consumption records of two kinds, free time and MYB deductions, and lets
 * the user switch kinds with a radio group unless CloudConfig hides one. The activity acts as the
 * view for ConsumeListPresenter. requestPage passes the presenter a ConsumeLoadAction with the
 * page mode and recordType. The presenter answers through refreshPageStatus with status strings
 * and through refreshDatas with items. recordType is shared state: it selects what is requested
 * and the empty-state text, and it is stamped on each row's tag so ConsumeItemView can choose the
 * icon and wording. noMoreData stops load-more requests once the end is reached.
 */
package com.landaren.zennorio.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ItemConsumer
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.SdkReconstructActivity
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.interfaces.pay.http.entity.ConsumeItem
import com.landaren.zennorio.view.LiuhaiTitleBarV2
import com.landaren.sora.widget.recyclerview.loadmorev2.ISoraLoadMoreAction
import consume.ConsumeFooterView
import consume.ConsumeListContract
import consume.ConsumeListPresenter
import app.dialog2.LoadingDialog
import kotlinx.android.synthetic.main.activity_consume_list.*
import kotlinx.android.synthetic.main.view_item_consume.view.*
import app.language.LocaleManager
import loadmore.LoadMoreAdapter
import app.log.Logger
import cache.ResUtils
import adapters.QueueNewsAdapter
import app.util4.AppUtils
import app.util4.FontUtil
import app.util4.AppUtils.createDateFormat
import app.util4.AppUtils.dateDisplayPattern
import app.util4.AppUtils.formatDate
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class ConsumeListActivity : SdkReconstructActivity(), ConsumeListContract {

    /**
     * Set true only by the "no_more_data" status and cleared only by a fresh requestPage(false).
     * While it is true, the load-more callback sends no request.
     */
    private var noMoreData = false

    private val dateFormat = createDateFormat(dateDisplayPattern)

    /**
     * The outer adapter handles paging and the footer, and the lambda passes its list into the
     * inner adapter through setDataList. ConsumeFooterView shows the current load-more status.
     */
    private val adapter = LoadMoreAdapter(object : QueueNewsAdapter<ConsumeItem>() {

        override fun getItemType(data: ConsumeItem): Int {
            // Every record uses the single view type 0, so createItem ignores its type argument.
            return 0
        }

        override fun createItem(type: Int): ItemConsumer<*> {
            return ConsumeItemView(this@ConsumeListActivity,
                    dateFormat).apply { FontUtil.applyCustomFont(this) }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The tag must be set before super binds the row, because ConsumeItemView.accept2
            // reads it to choose between the MYB and free-time icon and amount text.
            holder.itemView.tag = recordType
            super.onBindViewHolder(holder, position)
        }
    }, { inner, list ->
        inner.setDataList(list)
    }).apply {
        setFooterView(ConsumeFooterView())
    }

    /**
     * Built during field initialisation with this activity as its contract view, so it exists
     * before onCreate issues the first request.
     */
    private val presenter: ConsumeListPresenter = ConsumeListPresenter(this).apply {
        setActivity(this@ConsumeListActivity)
    }

    /**
     * Lazy, so the dialog is only built the first time a status needs to show or dismiss it.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this,
                hideStatusBar = true,
                backPressed = { true },
                loadingTextColor = ContextCompat.getColor(AppUtils.getApplication(), R.color.gray_gray02),
                noAnimation = false)
    }

    /**
     * Starts as free time and changes through the radio group or, in onCreate, when the free-time
     * record function is shielded.
     */
    private var recordType = TYPE_FREE_TIME


    /**
     * A fresh load clears noMoreData so scrolling can page again. A load-more request leaves the
     * flag as it is.
     */
    fun requestPage(isLoadMore: Boolean) {
        if (!isLoadMore) {
            noMoreData = false
        }
        presenter.setStatusListener(ConsumeListContract.ConsumeLoadAction(isLoadMore, recordType))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consume_list)
        mRBMybCost.text = LocaleManager.getText("setting_costrecord_tab_name")
        var title = ""
        // When the free-time record is shielded, the switch is hidden and the list is fixed to MYB
        // deductions with that tab's name as the title.
        if (CloudConfig.isFunctionShielded(this, "cg.key_function_free_time_consume_record")) {
            AppUtils.setGone(mRGSwitchIncomeOrCost)
            title = LocaleManager.getText("setting_costrecord_tab_name")
            recordType = TYPE_MYB_DEDUCT
        }
        // 隐藏消费记录
        if (CloudConfig.isFunctionShielded(this, "cg.key_function_consume_record")) {
            AppUtils.setGone(mRGSwitchIncomeOrCost)
            // If both functions are shielded, this title replaces the one set above, while
            // recordType stays TYPE_MYB_DEDUCT. If neither is shielded, the title stays empty.
            title = LocaleManager.getText("consume_list_button_free_time_history")
        }

        titleBar.setTitle(title) {
            onBackPressed()
        }

        mRGSwitchIncomeOrCost.setOnCheckedChangeListener { _, checkedId ->
            recordType = if (checkedId == R.id.mRBFreeTimeIncome) TYPE_FREE_TIME else TYPE_MYB_DEDUCT
            // Clearing first removes rows of the old kind and makes the data count zero, so
            // "start_load_page_data" will show the loading dialog.
            adapter.datas.clear()
            adapter.notifyDataSetChanged()
            requestPage(false)
        }
        mRvConsumeList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRvConsumeList.adapter = adapter
        adapter.setOnLoadMoreAction {
            if (!noMoreData) {
                Logger.debug("AlexLoadMore", "onLastItemVisible")
                requestPage(true)
            }
        }
        requestPage(false)
    }

    /**
     * Pads the list away from the cutout. For example, an 80 px wide cutout in the left half gives
     * a left padding of 80 and a right padding of 0. A cutout in the right half gives the reverse.
     */
    override fun onLiuhaiRectChange(rect: Rect?) {
        super.onLiuhaiRectChange(rect)
        rect?.run {
            titleBar.applyLiuhaiPadding(this)
            val isInLeftHalf = ResUtils.isInLeftHalf(rect, AppUtils.screenWidth)
            mRvConsumeList.apply {
                setPadding(if (isInLeftHalf) rect.width() else 0, paddingTop, if (isInLeftHalf) 0 else rect.width(), paddingBottom)
            }
        }
    }

    override fun refreshPageStatus(status: String, extra: Any) {
        when (status) {
            "start_load_page_data" -> {
                adapter.setLoadMoreStatus(ISoraLoadMoreAction.Status.READY)
                // The dialog appears only when the list is empty, so a reload over existing rows
                // does not cover them.
                if (adapter.datas.size <= 0) {
                    loadingDialog.show()
                }
            }
            "end_load_page_data" -> {
                if (loadingDialog.isShowing)
                    loadingDialog.dismiss()
            }
            "net_error" -> {
                // With rows present, the footer goes back to READY so the user can retry by
                // scrolling. Without rows, the empty view shows a retry button that starts a fresh
                // load.
                loadingDialog.dismiss()
                if (adapter.datas.size > 0) {
                    adapter.setLoadMoreStatus(ISoraLoadMoreAction.Status.READY)
                } else {
                    AppUtils.setGone(mRvConsumeList)
                    AppUtils.show(mEmptyView)
                    ivErrorImg.setImageResource(R.drawable.img_common_error)
                    mTvErrorMsg.text = LocaleManager.getText("status_bad_network")
                    AppUtils.show(mBtnRetry)
                    mBtnRetry.setOnClickListener {
                        requestPage(false)
                    }
                }
            }
            "start_load_more" -> {
                adapter.setLoadMoreStatus(ISoraLoadMoreAction.Status.LOADING)
            }
            "end_load_more" -> {
                adapter.setLoadMoreStatus(ISoraLoadMoreAction.Status.READY)
            }
            "no_more_data" -> {
                adapter.setLoadMoreStatus(ISoraLoadMoreAction.Status.NO_MORE)
                // Blocks later load-more callbacks until a fresh load resets the flag.
                noMoreData = true
            }
            "no_data" -> {
                AppUtils.setGone(mRvConsumeList)
                AppUtils.show(mEmptyView)
                ivErrorImg.setImageResource(R.drawable.img_common_empty)
                // The empty message follows the record kind being shown.
                mTvErrorMsg.text = if (recordType == TYPE_FREE_TIME) LocaleManager.getText("status_empty_free_time_history") else LocaleManager.getText("status_have_not_used_cloud_coin")
                AppUtils.setGone(mBtnRetry)
            }
        }
    }

    /**
     * A fresh load replaces the rows and a load more appends them. Either way the list is shown
     * and the empty view hidden, which undoes an earlier "net_error" or "no_data" state.
     */
    override fun refreshDatas(datas: MutableList<out ConsumeItem>, isLoadMore: Boolean, extra: Any) {
        if (!isLoadMore) {
            adapter.datas.clear()
        }
        adapter.datas.addAll(datas)
        adapter.notifyDataSetChanged()
        AppUtils.show(mRvConsumeList)
        AppUtils.setGone(mEmptyView)
    }

    /* 消费记录 Item View */
    class ConsumeItemView(context: Context, val dateFormat: SimpleDateFormat) : FrameLayout(context), ItemConsumer<ConsumeItem> {
        init {
            LayoutInflater.from(context).inflate(R.layout.view_item_consume, this)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        /**
         * Rows are reused, so every branch sets the visibility of llGameTime and mTvGameStart
         * itself. Any opType other than OP_ADD is handled as a deduction. Times arrive in seconds
         * and are converted to milliseconds before formatting, so a createDate of 1000 is
         * formatted as 1,000,000 ms.
         */
        override fun accept2(item: ConsumeItem, position: Int) {
            val text = item.sourceName
            mTvGameName.text = text
            mTvUnit.text = LocaleManager.getText("last_time_min")
            mIvCoin.setImageResource(if (tag == TYPE_MYB_DEDUCT) R.drawable.icon_notice_coin else R.drawable.icon_notice_freetime)

            if (item.opType == OP_ADD) {
                // 增加
                mTvCoinConsumeCount.text = "+${item.num}"

                AppUtils.setGone(llGameTime)
                AppUtils.show(mTvGameStart)
                mTvGameStart.text = LocaleManager.format("zennorio_consume_op_time",
                        TimeUnit.SECONDS.toMillis(item.createDate).formatDate(dateFormat))
            } else {
                // 扣除
                mTvCoinConsumeCount.text = "-${item.totalMinutes}"
                // A refund deduction in the MYB list shows only its amount, with both time lines
                // hidden.
                if (tag == TYPE_MYB_DEDUCT && item.source == SOURCE_REFUND_DEDUCT) {
                    AppUtils.setGone(llGameTime)
                    AppUtils.setGone(mTvGameStart)
                } else {
                    AppUtils.show(llGameTime)
                    AppUtils.show(mTvGameStart)
                    mTvGameStart.text = LocaleManager.format("zennorio_consume_start_time",
                            TimeUnit.SECONDS.toMillis(item.start).formatDate(dateFormat))
                    // MYB rows show the coin count in num, while free-time rows show totalMinutes.
                    if (tag == TYPE_MYB_DEDUCT) {
                        mTvGameTime.text = LocaleManager.format("setting_costrecord_list_coin_amount", item.num)
                    } else {
                        mTvGameTime.text = LocaleManager.format("comsume_list_freetime_amount", item.totalMinutes)
                    }
                }
            }
        }
    }

    /**
     * The type strings are compared with recordType and the row tag. The source and op strings are
     * compared with fields of ConsumeItem.
     */
    companion object {
        const val TYPE_FREE_TIME = "FREE_TIME"
        const val TYPE_MYB_DEDUCT = "MYB_DEDUCT"
        const val SOURCE_REFUND_DEDUCT = "RecordSourceRefundDeduct"
        const val OP_DEDUCT = "DEDUCT"
        const val OP_ADD = "ADD"

        /**
         * Launches the list from any Context without extras, so the list always opens in its
         * default state.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ConsumeListActivity::class.java))
        }
    }
}
