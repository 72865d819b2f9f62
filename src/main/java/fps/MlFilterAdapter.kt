/*
 * Binds a list of selectable items to single-line, centred TextViews built in code, and one item
 * is marked selected at a time. Tapping an unselected row goes through selectItem. It clears every
 * other flag, sets the tapped one, posts it to the view model's bitrateLiveData, stores its id in
 * settings, sends a tracking event and redraws the whole list. With no active network, tapping a
 * row at or before the current selection waits for confirmation in a dialog. The selected flags
 * are changed in place on the list the caller passed in.
 */
package fps

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import com.landaren.gamecloud.playcenter.main.MainViewModel
import app.sdk.ApplicationHolder
import app.sdk.R
import app.text.HtmlStyleConverter
import app.track2.TrackUtils
import app.util4.AppUtils
import app.util4.FontUtil
import app.util4.NetworkMonitor
import app.util4.ScreenUtils2
import app.util4.SettingsStore
import cache.ResUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackGameSettingState
import com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean

class MlFilterAdapter(
    private val viewModel: MainViewModel,
    private var items: List<FloatMlRecyclerViewBean>
) : RecyclerView.Adapter<MlFilterAdapter.MlFilterViewHolder>() {

    /**
     * Sent as settingno in the tracking event on every selection change; empty until a caller
     * assigns it.
     */
    var trackSource:String = ""

    class MlFilterViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MlFilterViewHolder {
        // Every row gets the same view built in code, so viewType is ignored.
        val textView = TextView(
            viewModel.activity.applicationContext
        )
        val layoutParam = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = layoutParam
            // The 7 dp padding is converted to pixels once and used for both top and bottom.
            ScreenUtils2.dp2px(context, 7.0f).let {
                setPadding(0, it, 0, it)
            }
            setBackgroundResource(R.drawable.selectd_bg_comm_select_bg_round18)
            gravity = Gravity.CENTER
            FontUtil.applyCustomFont(this)
        }

        return MlFilterViewHolder(textView)
    }

    override fun onBindViewHolder(holder: MlFilterViewHolder, position: Int) {
        holder.textView.text = LocaleManager.getText(items[position].name_i18n)
        // The selected flag drives both the background state and the text colour below; recycled
        // holders keep old state, so both must be set on every bind.
        holder.textView.isSelected = items[position].selected
        if (holder.textView.isSelected) {
            holder.textView.setTextColor(ResUtils.getResInt(R.color.control_filter_checked))
        } else {
            holder.textView.setTextColor(ResUtils.getResInt(R.color.control_filter_unchecked))
        }

        // The listener captures this bind's position; every row is rebound after a selection
        // change by the notifyDataSetChanged in selectItem. While the dialog is open the item is
        // not yet selected, so nothing is stored here until it is confirmed.
        AppUtils.setSafeClickListener(holder.textView) {
            selectItem(holder.textView, position)
            if (items[position].selected) {
                SettingsStore.putLong(ApplicationHolder.getApplication(), "mihoyo_app_last_select_ml_id", items[position].id)
            }
        }
    }

    fun selectItem(view: TextView, position: Int) {
        // Tapping the row that is already selected does nothing, so it sends no event and shows no
        // dialog.
        if (view.isSelected) {
            return
        }

        // Deferred so it can run either at once or from the dialog's confirm button; it clears all
        // flags before setting one, leaving a single item selected.
        val selectAciton = {
            for (index in items) {
                if (index.selected) {
                    index.selected = false
                }
            }
            items[position].selected = true
            viewModel.bitrateLiveData.postValue(items[position])
            SettingsStore.putLong(ApplicationHolder.getApplication(), "mihoyo_app_last_select_ml_id", items[position].id)
            TrackUtils.trackWithBody(
                ActionType.GAME_BALL_SETTING, // 点击事件
                TrackGameSettingState(
                    settingno = trackSource
                ) // 关键数据
            )
            notifyDataSetChanged()
        }
        // 当前选中项所在的位置，没有则为-1
        val currentSelectedPosition = items.indexOfFirst { it.selected }
        // Example: the selection is at index 3 and there is no network. Tapping index 1 opens the
        // dialog, and tapping index 5 switches at once. With nothing selected the index is -1, so
        // the dialog never appears.
        if (!NetworkMonitor.hasActiveNetwork()
            && currentSelectedPosition >= position
        ) {
            // Fills the localized tip with the brand colour as a hex string and passes the result
            // to the HTML converter below.
            val message = LocaleManager.format(
                "change_ml_tip_full",
                AppUtils.colorToHex(ResUtils.getResInt(R.color.text_brand_1))
            )
            MessageRemarkDialog(viewModel.activity).apply {
                setCanceledOnTouchOutside(true)
                setCancelable(false)
                setTitle(LocaleManager.getText("comm_dialog_title_tip"))
                this.message = HtmlStyleConverter.fromHtmlWithBody(message)
                confirmText = LocaleManager.getText("common_confirm_select")
                cancelText = LocaleManager.getText("play_center_think_again")
                // Only confirming applies the switch; closing the dialog any other way leaves the
                // selection as it was.
                onConfirm = {
                    selectAciton.invoke()
                }
                show()
            }

        } else {
            selectAciton.invoke()
        }
    }

}
