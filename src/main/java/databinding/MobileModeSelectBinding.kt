/*
 * Wraps an already inflated layout_mobile_mode_select view. bind does no inflating; it only looks
 * up the title, the back button, the three quality rows and the compatibility toggle under the
 * given view.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.view.ToggleViewV2

/** View binding of layout_mobile_mode_select, the play screen's three-mode quality panel. */
class MobileModeSelectBinding private constructor(val root: View) {
    val mobileModeTitleTv2c: TextView = root.findViewById(R.id.mobileModeTitleTv2c)
    val ivSelectQualityModeBackV2: ImageView = root.findViewById(R.id.ivSelectQualityModeBackV2)
    /**
     * Each of the three rows has a container, a check image and a label. The labels are named
     * high, middle and low, while the rows are named high definition, low data and super low data.
     */
    val clQualityModeHighDefinitionV2: ConstraintLayout = root.findViewById(R.id.clQualityModeHighDefinitionV2)
    val ivQualityModeHighDefinitionCheckV2: ImageView = root.findViewById(R.id.ivQualityModeHighDefinitionCheckV2)
    val highSelectTvb: TextView = root.findViewById(R.id.highSelectTvb)
    val clQualityModeLowDataV2: ConstraintLayout = root.findViewById(R.id.clQualityModeLowDataV2)
    val ivQualityModeLowDataCheckV2: ImageView = root.findViewById(R.id.ivQualityModeLowDataCheckV2)
    val middleSelectTvb: TextView = root.findViewById(R.id.middleSelectTvb)
    val clQualityModeSuperLowDataV2: ConstraintLayout = root.findViewById(R.id.clQualityModeSuperLowDataV2)
    val ivQualityModeSuperLowDataCheckV2: ImageView = root.findViewById(R.id.ivQualityModeSuperLowDataCheckV2)
    val lowSelectTvb: TextView = root.findViewById(R.id.lowSelectTvb)
    /**
     * This view is cast to ToggleViewV2, so a different view class under this id fails when bind
     * runs.
     */
    val swQualityModeCompatibility: ToggleViewV2 = root.findViewById(R.id.swQualityModeCompatibility)

    companion object {
        fun bind(view: View): MobileModeSelectBinding = MobileModeSelectBinding(view)
    }
}
