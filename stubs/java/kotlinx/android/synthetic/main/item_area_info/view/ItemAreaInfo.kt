// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout item_area_info.
package kotlinx.android.synthetic.main.item_area_info.view

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.landaRen.cloudgames.ys.R

val View.tvAreaInfoRecommend: TextView get() = findViewById<TextView>(R.id.tvAreaInfoRecommend)!!
val View.tvAreaInfoName: TextView get() = findViewById<TextView>(R.id.tvAreaInfoName)!!
val View.llAreaInfo: LinearLayout get() = findViewById<LinearLayout>(R.id.llAreaInfo)!!
val View.rbAreaInfo: RadioButton get() = findViewById<RadioButton>(R.id.rbAreaInfo)!!
