/*
 * Inflates activity_play_main with no parent and resolves every child view once, in the
 * constructor. A missing id or a view of another type therefore fails when the binding is built,
 * not on first use. The nested three-mode panel gets its own binding from the view with id
 * mobileModeSelect.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.landaRen.cloudgames.ys.R
import com.landaren.gamecloud.playcenter.view.ListenDispatchEventFrameLayout
import com.landaren.gamecloud.playcenter.view.NetStateView

/** View binding of the play screen's layout activity_play_main. */
class MainBinding private constructor(val root: ConstraintLayout) {
    /**
     * rootContainer is the same object as root, exposed under a second name.
     */
    val rootContainer: ConstraintLayout = root
    val gameView: ListenDispatchEventFrameLayout = root.findViewById(R.id.gameView)
    val contentLayout: ConstraintLayout = root.findViewById(R.id.contentLayout)
    val topTipsAnchor: View = root.findViewById(R.id.topTipsAnchor)
    val llNetStateV2: LinearLayout = root.findViewById(R.id.llNetStateV2)
    val ivNetState: ImageView = root.findViewById(R.id.ivNetState)
    val tvNetState: TextView = root.findViewById(R.id.tvNetState)
    val llSimpleNetStateMode: LinearLayout = root.findViewById(R.id.llSimpleNetStateMode)
    val nsNetStateChange: NetStateView = root.findViewById(R.id.nsNetStateChange)
    val vQualityModeBaseLineV2: View = root.findViewById(R.id.vQualityModeBaseLineV2)
    val viewMobileMode: View = root.findViewById(R.id.viewMobileMode)
    val clSelectQualityMode: ConstraintLayout = root.findViewById(R.id.clSelectQualityMode)
    val ivSelectQualityModeBack: ImageView = root.findViewById(R.id.ivSelectQualityModeBack)
    val container: ConstraintLayout = root.findViewById(R.id.container)
    val ivClose: ImageView = root.findViewById(R.id.ivClose)
    val clQualityModeHighDefinition: ConstraintLayout = root.findViewById(R.id.clQualityModeHighDefinition)
    val ivQualityModeHighDefinitionCheck: ImageView = root.findViewById(R.id.ivQualityModeHighDefinitionCheck)
    val clQualityModeLowData: ConstraintLayout = root.findViewById(R.id.clQualityModeLowData)
    val ivQualityModeLowDataCheck: ImageView = root.findViewById(R.id.ivQualityModeLowDataCheck)
    val ivQualityModeLowDataTips: ImageView = root.findViewById(R.id.ivQualityModeLowDataTips)
    /**
     * The panel is bound to the view found here, so its lookups search only inside that sub-tree.
     */
    val mobileModeSelect: MobileModeSelectBinding = MobileModeSelectBinding.bind(root.findViewById(R.id.mobileModeSelect))

    companion object {
        // The cast holds only while the layout's top element is a ConstraintLayout. Inflating with
        // a null parent means the root tag's layout attributes produce no layout params until the
        // view is attached.
        fun inflate(inflater: LayoutInflater): MainBinding =
            MainBinding(inflater.inflate(R.layout.activity_play_main, null, false) as ConstraintLayout)
    }
}
