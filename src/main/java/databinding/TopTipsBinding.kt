/*
 * Wraps an existing view_net_change_wifi view. bind looks up the title, subtitle, icon title,
 * confirm text and close button once, and fails at once if any id is missing.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.landaRen.cloudgames.ys.R

/** View binding of view_net_change_wifi, the play screen's top tip. */
class TopTipsBinding private constructor(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val mTvSubtitle: TextView = root.findViewById(R.id.mTvSubtitle)
    val tvIcTitle: TextView = root.findViewById(R.id.tvIcTitle)
    val mWifiStatusConfirm: TextView = root.findViewById(R.id.mWifiStatusConfirm)
    val btnClose: ImageView = root.findViewById(R.id.btnClose)

    companion object {
        fun bind(view: View): TopTipsBinding = TopTipsBinding(view)
    }
}
