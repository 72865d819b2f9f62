/*
 * Shows a list of frame-rate options as single-line centred text rows and lets the user pick one.
 * A tap only changes the selected flags and calls notifyDataSetChanged. The chosen rate is applied
 * during the rebind that follows: the selected row writes it to WalletDataCenter, passes it to the
 * SDK service and stores it with SpUtils. The same WalletViewModel supplies the activity used both
 * for the stored preference and for building the row views.
 */
package fps

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SdkHolderLocator
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.notch.WalletViewModel
import app.sdk.R
import app.track2.TrackUtils
import app.util4.FontUtil
import app.util4.ScreenUtils2
import app.util4.SpUtils
import app.util4.AppUtils.setSafeClickListener
import cache.ResUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackGameSettingState
import com.landaren.gamecloud.playcenter.entity.FloatFpsRecyclerViewBean

class FpsOptionAdapter(private val viewModel: WalletViewModel, datas: List<FloatFpsRecyclerViewBean>) : RecyclerView.Adapter<FpsOptionAdapter.FpsViewHolder>() {
    /**
     * Assigning a new list here does not refresh the view, so callers must notify the adapter
     * themselves.
     */
    var items: List<FloatFpsRecyclerViewBean> = datas
    var pageName = ""

    override fun getItemCount(): Int {

        return items.size
    }

    override fun onBindViewHolder(holder: FpsViewHolder, position: Int) {
        val itemData = items[position]
        holder.mTextView.text = LocaleManager.format("float_panel_fps_format", itemData.fps)
        holder.mTextView.isSelected = itemData.selected
        // Runs on every bind of a selected row, so scrolling or any refresh applies the same value
        // again. If no item is selected, nothing is applied.
        if (itemData.selected) {
            WalletDataCenter.instance.intervalSeconds = itemData.fps
            SdkHolderLocator.getService()?.setFps(itemData.fps)
            SpUtils.putInt(viewModel.activity, "mihoyo_app_last_select_fps", itemData.fps)
        }
        if (holder.mTextView.isSelected) {
            holder.mTextView.setTextColor(ResUtils.getResInt(R.color.control_filter_checked))
        } else {
            holder.mTextView.setTextColor(ResUtils.getResInt(R.color.control_filter_unchecked))
        }

        holder.mTextView.setSafeClickListener {
            if (holder.mTextView.isSelected) {
                return@setSafeClickListener
            }
            // Clearing every flag first leaves only the tapped item selected. Example: rates 30
            // and 60 with 30 selected; tapping 60 clears 30 and marks 60, and the rebind sets
            // intervalSeconds to 60 and saves 60.
            items.forEach {
                if (it.selected) {
                    it.selected = false
                }
            }
            itemData.selected = true
            TrackUtils.trackWithBody(ActionType.GAME_BALL_SETTING, TrackGameSettingState(pageName = pageName))
            notifyDataSetChanged()

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FpsViewHolder {

        val text = TextView(viewModel.activity.applicationContext)
        val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

        text.maxLines = 1

        text.ellipsize = TextUtils.TruncateAt.END

        text.layoutParams = layoutParams

        // Converts 7dp to pixels so the top and bottom padding scale with screen density.
        val padding = ScreenUtils2.dpToPx(text.context, 7f)
        text.setPadding(0, padding, 0, padding)

        text.setBackgroundResource(R.drawable.selectd_bg_comm_select_bg_round18)

        text.gravity = Gravity.CENTER
        FontUtil.applyCustomFont(text)

        return FpsViewHolder(text)
    }

    class FpsViewHolder(val mTextView: TextView) : RecyclerView.ViewHolder(mTextView)
}
