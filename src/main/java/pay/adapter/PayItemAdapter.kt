/*
 * Shows pay options and news rows in one RecyclerView, choosing the cell view by each item's
 * runtime type. When a selected PayItemBean is bound, its product data and amount are posted to
 * PayViewModel. selectItem moves the selected flag and calls notifyDataSetChanged, and that rebind
 * is what updates the view model. A click on a news row records a tracking event, then opens
 * jumpUrl in an external browser or through RouterService.
 */
package pay.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.language.LocaleManager
import app.log.Logger
import app.pay.PayViewModel
import app.track2.TrackUtils
import app.util4.AppUtils
import app.util4.FontUtil
import com.landaren.zennorio.commonlib.bean.QueueNewsRow
import com.landaren.zennorio.commonlib.bean.QueueNewsRowJumpType
import com.landaren.zennorio.interfaces.pay.http.entity.PayItemBean
import com.landaren.zennorio.interfaces.router.RouterService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerRechargeClick
import pay.selectdialog.NewsItemView
import pay.selectdialog.PayItemBindable
import pay.selectdialog.PayItemView
import service.registry.ServiceRegistry

class PayItemAdapter(
    private val viewModel: PayViewModel,
    datas: List<Any>,
    var tabType: Int = TYPE_PAY,
) : RecyclerView.Adapter<PayItemAdapter.PayItemViewHolder>() {
    var datas: List<Any> = datas
        set(value) {
            field = value
        }
    class PayItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return datas.size
    }
    companion object {
        const val TYPE_PAY = 1 // 支付项
        const val TYPE_NEWS = 2 // 消息项
    }

    override fun onBindViewHolder(holder: PayItemViewHolder, position: Int) {
        // Each branch casts with as?, so an item that is neither a PayItemBean nor a QueueNewsRow
        // binds nothing and gets no click listener.
        val itemObj = datas[position]

        // 支付项
        val payItemBean: PayItemBean? = itemObj as? PayItemBean
        payItemBean?.let {
            // Only the selected row posts, so after a selection change the LiveData values come
            // from the newly flagged bean.
            if (it.isSelected) {
                viewModel.payGoodsData.postValue(it.productData)
                viewModel.payMybData.postValue(it.unit + it.sendMybCount)
            }
            (holder.itemView as? PayItemBindable)?.setData(it)
            holder.itemView.setOnClickListener {
                selectItem(holder.itemView, position)
            }
        }

        // 消息项
        val newsItem: QueueNewsRow? = itemObj as? QueueNewsRow
        if (newsItem != null) {
            (holder.itemView as? NewsItemView)?.setData(newsItem)
            holder.itemView.setOnClickListener {
                TrackUtils.track(ActionType.PLAYER_RECHARGE_CLICK, TrackPlayerRechargeClick(
                    2,
                    if (tabType == 0) 1 else 2
                )
                )
                // jumpType is a String compared with the enum constant's name, so only an exact
                // match opens the browser; any other value uses in-app routing.
                if (newsItem.jumpType == QueueNewsRowJumpType.EXTERNAL_BROWSER.name) {
                    //外部浏览器打开
                    Logger.debug("PayNewsItemView: jump to EXTERNAL_BROWSER, url = ${newsItem.jumpUrl}")
                    // startActivity throws when no app can handle the intent; the catch logs it
                    // and shows the localized not-supported toast instead of crashing.
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(newsItem.jumpUrl)
                        viewModel.activity.startActivity(intent)
                    } catch (e: Exception) {
                        Logger.debug("QueueNewsRowView: can't open this url ${newsItem.jumpUrl}")
                        AppUtils.showToast(LocaleManager.getText("router_function_not_supported"))
                    }

                } else {
                    //应用内跳转
                    var routerService = ServiceRegistry.loadFirst(RouterService::class.java)
                    // If no RouterService is registered, the safe call skips navigation and the
                    // click only records the tracking event.
                    routerService?.openNativePage(viewModel.activity, newsItem.jumpUrl)
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayItemViewHolder {
        var cellView: View
        when (viewType) {
            TYPE_NEWS -> {
                cellView = NewsItemView(viewModel.activity)
                return PayItemViewHolder(cellView)
            }
            else -> { // TYPE_PAY的时候
                cellView = PayItemView(viewModel.activity)
                FontUtil.applyCustomFont(cellView)
                return PayItemViewHolder(cellView)
            }
        }
    }
    fun selectItem(v: View, position: Int) {
        // Tapping a view already marked selected returns early, which avoids a full rebind.
        if (v.isSelected) {
            return
        }
        // Clearing every bean first keeps at most one PayItemBean selected.
        datas.forEach {
            var item = it as? PayItemBean
            item?.let {
                if (it.isSelected) {
                    it.isSelected = false
                }
            }
        }
        val item = datas[position] as? PayItemBean
        item?.let {
            it.isSelected = true
            if (it.isPlayCard) {
                // The id goes to the play-card slot or the coin slot depending on isPlayCard. It
                // is stored as an empty string when productData or productId is null.
                viewModel.lastSelectedPlayCardId = it.productData?.productId ?: ""
            } else {
                viewModel.lastSelectedCoinId = it.productData?.productId ?: ""
            }
            // Rebinds every row so each cell redraws its selection state and the new bean's data
            // is posted.
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a QueueNewsRow, unknown types included, gets a pay cell.
        return when (datas[position]) {
            is QueueNewsRow -> {
                TYPE_NEWS
            }
            else -> {
                TYPE_PAY
            }
        }
    }
}
