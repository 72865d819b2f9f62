/*
 * Inflates dialog_game_input with no parent and looks up the input view and the confirm text once,
 * when the binding is built. Root is the inflated view and is not yet attached anywhere.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaren.gamecloud.playcenter.view.GameInputView

/** View binding of dialog_game_input, the in-game text input. */
class DialogGameInputBinding private constructor(val root: View) {
    val inputView: GameInputView = root.findViewById(R.id.inputView)
    val tvConfirm: TextView = root.findViewById(R.id.tvConfirm)

    companion object {
        fun inflate(inflater: LayoutInflater): DialogGameInputBinding =
            DialogGameInputBinding(inflater.inflate(R.layout.dialog_game_input, null, false))
    }
}
