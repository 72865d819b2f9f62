package databinding

import android.view.View
import android.widget.TextView
import com.landaRen.cloudgames.ys.R

/** View binding of view_play_card_fast_launch_top_notice, the play card's fast launch tip. */
class PlayCardPopupBinding private constructor(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)

    companion object {
        fun bind(view: View): PlayCardPopupBinding = PlayCardPopupBinding(view)
    }
}
