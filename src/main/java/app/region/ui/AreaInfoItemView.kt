/*
 * Renders one row of an area-selection list. On each bind it fills in the recommend label, the
 * localized name and the selection state from an AreaInfo. It then draws a gray background whose
 * rounded corners depend on where the row sits in the owning adapter's list. Clicking a row clears
 * `selected` on every item in the adapter's list, sets it on the bound item and asks the adapter
 * to rebind, so the `selected` flags in that shared list are the only record of which row is
 * chosen.
 */
package app.region.ui

import adapters.QueueNewsAdapter
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.callback.ItemConsumer
import app.language.LocaleManager
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.main.area.AreaInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import kotlinx.android.synthetic.main.item_area_info.view.*

class AreaInfoItemView(context: Context, private val adapter: QueueNewsAdapter<AreaInfo>) : FrameLayout(context),
    ItemConsumer<AreaInfo> {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_area_info, this)
        // AbsListView.LayoutParams makes each row full width and as tall as its content.
        layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun accept2(t: AreaInfo, index: Int) {
        val runtimeDirector = m__m
        // When a RuntimeDirector is set and reports a redirect for this method, the item and index
        // go to invocationDispatch instead, and none of the binding below runs.
        if (runtimeDirector != null && runtimeDirector.isRedirect("110c0b89", 0)) {
            runtimeDirector.invocationDispatch(
                "110c0b89",
                0,
                this,
                t,
                index,
            )
            return
        }

        if (t.isRecommend) {
            tvAreaInfoRecommend.setBackgroundResource(R.drawable.label_area_recommend)
            tvAreaInfoRecommend.text = LocaleManager.getText("area_select_recommended", "")
        } else {
            // Clearing both background and text matters when the same view is bound again to
            // another item: without it, a non-recommended item would keep the label from an
            // earlier recommended one.
            tvAreaInfoRecommend.background = null
            tvAreaInfoRecommend.text = ""
        }
        tvAreaInfoName.text = LocaleManager.getText(t.i18nKey, "")
        // The container's selected state and the radio button both mirror `t.selected`, so both
        // change together on every rebind.
        llAreaInfo.isSelected = t.selected
        rbAreaInfo.isChecked = t.selected
        // A new drawable is built on every bind. cornerRadii takes x/y pairs for the corners in
        // the order top-left, top-right, bottom-right, bottom-left.
        val drawable = GradientDrawable()
        drawable.setColor(ContextCompat.getColor(context, R.color.gray_gray07))
        // A single-row list takes this branch, so its bottom corners are rounded here as well.
        if (index == 0) {
            drawable.cornerRadii =
                floatArrayOf(
                    AppUtils.dp2px(4).toFloat(),
                    AppUtils.dp2px(4).toFloat(),
                    AppUtils.dp2px(4).toFloat(),
                    AppUtils.dp2px(4).toFloat(),
                    if (adapter.getDataList().size == 1) AppUtils.dp2px(4).toFloat() else 0f,
                    if (adapter.getDataList().size == 1) AppUtils.dp2px(4).toFloat() else 0f,
                    if (adapter.getDataList().size == 1) AppUtils.dp2px(4).toFloat() else 0f,
                    if (adapter.getDataList().size == 1) AppUtils.dp2px(4).toFloat() else 0f,
                )
        } else if (index == adapter.getDataList().size - 1) {
            // Reached only by the last row of a list of two or more, because a one-row list takes
            // the first branch. With 3 rows, index 2 gets rounded bottom corners only.
            drawable.cornerRadii =
                floatArrayOf(
                    0f,
                    0f,
                    0f,
                    0f,
                    AppUtils.dp2px(4).toFloat(),
                    AppUtils.dp2px(4).toFloat(),
                    AppUtils.dp2px(4).toFloat(),
                    AppUtils.dp2px(4).toFloat(),
                )
        } else {
            // Middle rows keep square corners, so the stacked rows read as one block rounded only
            // at its top and bottom.
            drawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        }
        background = drawable
        // Every row gets 16 dp of bottom padding and only the first also gets 16 dp on top. Rows
        // are therefore 16 dp apart, with the same gap above the first.
        if (index != 0) {
            setPadding(0, 0, 0, AppUtils.dp2px(16))
        } else {
            setPadding(0, AppUtils.dp2px(16), 0, AppUtils.dp2px(16))
        }
        AppUtils.setSafeClickListener(
            this,
        ) {
            val runtimeDirector = m__m
            // The click handler makes its own redirect check, separate from the one for binding.
            if (runtimeDirector != null && runtimeDirector.isRedirect("-25c067b1", 0)) {
                runtimeDirector.invocationDispatch(
                    "-25c067b1",
                    0,
                    this,
                    EmptyArgs.EMPTY,
                )
                return@setSafeClickListener
            }

            // Clearing every flag first keeps at most one item selected. notifyDataSetChanged then
            // rebinds all rows so their radio buttons and selected states match the new choice.
            for (item in adapter.getDataList()) {
                item.selected = false
            }
            t.selected = true
            adapter.notifyDataSetChanged()
        }
    }
}
