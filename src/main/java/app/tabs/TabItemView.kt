/*
 * A FrameLayout tab that shows a title and a badge. Selecting it switches the title to fake-bold
 * black, deselecting returns it to normal weight in comm_text_first, and the badge toggles between
 * visible and gone.
 */
package app.tabs

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.build.R
import app.util.getColor
import databinding.TabItemBinding

class TabItemView(
    context: Context, textSizeInSp: Float = 16f
) : FrameLayout(context), TabItem {
    /**
     * Because inflate is called with attachToParent true, the inflated layout becomes a child of
     * this FrameLayout.
     */
    private val binding: TabItemBinding = TabItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The size is applied in sp units and defaults to 16sp.
        binding.tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSp)
    }

    override fun hideBadge() {
        binding.tabBadge.visibility = View.GONE
    }

    override fun showBadge() {
        binding.tabBadge.visibility = View.VISIBLE
    }

    override fun setSelectedStatus(selected: Boolean) {
        if (selected) {
            // Fake bold thickens the glyphs through the paint, so it works without a bold
            // typeface.
            binding.tabTitle.paint.isFakeBoldText = true
            binding.tabTitle.setTextColor(getColor(context, R.color.black))
        } else {
            binding.tabTitle.paint.isFakeBoldText = false
            binding.tabTitle.setTextColor(getColor(context, R.color.comm_text_first))
        }
    }

    override fun setTitle(title: String) {
        binding.tabTitle.text = title
    }

    override fun setTabPosition(position: Int) {

    }

    override fun getTabTextScaleWhenSelected(): Float = -1f
}
