// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout activity_understand.
package kotlinx.android.synthetic.main.activity_understand

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.view.LiuhaiTitleBarV2

/**
 * Each property here calls findViewById again on every read, unlike the Kotlin Android Extensions
 * plugin, which caches the views it finds on an Activity.
 */
val Activity.titleBar: LiuhaiTitleBarV2 get() = findViewById<LiuhaiTitleBarV2>(R.id.titleBar)!!
val Activity.rlContentContainer: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rlContentContainer)!!
val Activity.tvQ1: TextView get() = findViewById<TextView>(R.id.tvQ1)!!
val Activity.tvA1: TextView get() = findViewById<TextView>(R.id.tvA1)!!
val Activity.tvQ2: TextView get() = findViewById<TextView>(R.id.tvQ2)!!
val Activity.tvA2: TextView get() = findViewById<TextView>(R.id.tvA2)!!
val Activity.tvQ3: TextView get() = findViewById<TextView>(R.id.tvQ3)!!
val Activity.tvA3: TextView get() = findViewById<TextView>(R.id.tvA3)!!
