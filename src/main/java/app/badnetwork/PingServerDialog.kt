/*
 * Shows a non-cancellable dialog with a spinning progress image while servers are pinged,
 * optionally restyled from customization config. onCreate inflates the layout. Only when the
 * config, its dialog section and its background are all present does it replace the root
 * background with a solid color and per-corner radii.
 */
package app.badnetwork

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.animation.SpinAnimation
import app.dialog2.ImmersiveContainer
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.zennorio.scaffold.customize.CustomizeHolder

class PingServerDialog(activity: AppCompatActivity) : ImmersiveContainer(activity) {

    companion object {
        private var runtimeDirector: RuntimeDirector? = null
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("128e95cf", 0)) {
            director.invocationDispatch("128e95cf", 0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ping_server)
        CustomizeHolder.getConfig()?.let { config ->
            config.dialog?.let { dialogConfig ->
                dialogConfig.background?.let { background ->
                    val layoutDrawable = GradientDrawable()
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so background.solid must hold a valid color string.
                    layoutDrawable.setColor(Color.parseColor(background.solid))
                    // GradientDrawable takes eight radii, an x and y pair per corner in top-left,
                    // top-right, bottom-right, bottom-left order. Each radius entry fills both
                    // values of its corner after dp-to-px conversion, so radius needs at least
                    // four entries; for example, [8, 8, 0, 0] rounds only the top corners.
                    layoutDrawable.cornerRadii = floatArrayOf(
                        AppUtils.dp2px(background.radius[0]).toFloat(),
                        AppUtils.dp2px(background.radius[0]).toFloat(),
                        AppUtils.dp2px(background.radius[1]).toFloat(),
                        AppUtils.dp2px(background.radius[1]).toFloat(),
                        AppUtils.dp2px(background.radius[2]).toFloat(),
                        AppUtils.dp2px(background.radius[2]).toFloat(),
                        AppUtils.dp2px(background.radius[3]).toFloat(),
                        AppUtils.dp2px(background.radius[3]).toFloat()
                    )
                    (findViewById<View>(R.id.rootLayout) as ConstraintLayout).background = layoutDrawable
                }
            }
        }
        // Back presses cannot close the dialog, so code must call dismiss.
        setCancelable(false)
        (findViewById<View>(R.id.pingProgress) as ImageView).startAnimation(
            SpinAnimation(this.context, 3000)
        )
    }
}
