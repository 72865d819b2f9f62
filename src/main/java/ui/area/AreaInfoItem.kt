/*
 * A list row that shows one AreaInfo: an optional recommended tag, a localized name and its
 * selected state, on a gray background rounded only at the list's two ends. It reads the adapter's
 * shared list for its position at the ends, and on click rewrites every entry's selected flag
 * before asking the adapter to redraw all rows.
 */
package ui.area

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.widget.AbsListView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.zennorio.main.area.AreaInfo
import app.R
import adapters.AreaInfoAdapter
import items.Bindable
import databinding.AreaInfoItemBinding
import i18n.I18n

internal class AreaInfoItem(
    context: Context,
    private val adapter: AreaInfoAdapter<AreaInfo>
) : FrameLayout(context), Bindable<AreaInfo> {

    /**
     * Passing this as the parent attaches the inflated layout directly inside this FrameLayout.
     */
    private val binding = AreaInfoItemBinding.inflate(LayoutInflater.from(context), this)

    init {
        layoutParams =
            AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
    }

    override fun bindData(data: AreaInfo, position: Int) {
        if (data.isRecommend) {
            binding.tagText.setBackgroundResource(R.drawable.label_area_recommend)
            binding.tagText.text = I18n.get("area_select_recommended", "")
        } else {
            // Clearing both fields means a row rebound from a recommended area to another area
            // keeps no stale tag.
            binding.tagText.background = null
            binding.tagText.text = ""
        }
        binding.nameText.text = I18n.get(data.i18nKey, "")
        binding.selectedView.isSelected = data.selected
        binding.checkBox.isChecked = data.selected
        // Round the top corners of the first item and the bottom corners of the last one
        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.gray_gray07))
            if (position == 0) {
                // cornerRadii holds x,y pairs for top-left, top-right, bottom-right, bottom-left.
                // With a single item, position 0 wins, so its bottom corners are rounded here too.
                val bottom = if (adapter.list.size == 1) 4.dpToPx().toFloat() else 0f
                cornerRadii = floatArrayOf(
                    4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 4.dpToPx().toFloat(),
                    bottom, bottom, bottom, bottom
                )
            } else if (position == adapter.list.size - 1) {
                cornerRadii = floatArrayOf(
                    0f, 0f, 0f, 0f,
                    4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 4.dpToPx().toFloat()
                )
            } else {
                cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            }
        }
        // The first row adds 16dp on top, so the list has 16dp above its first name and below
        // every row.
        if (position == 0) {
            setPadding(0, 16.dpToPx(), 0, 16.dpToPx())
        } else {
            setPadding(0, 0, 0, 16.dpToPx())
        }
        // Clearing all flags first leaves exactly one selected area, and notifying the adapter
        // rebinds the rows so the old choice loses its check.
        setDebouncedClick {
            adapter.list.forEach {
                it.selected = false
            }
            data.selected = true
            adapter.notifyDataSetChanged()
        }
    }
}
