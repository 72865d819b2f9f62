// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout view_item_consume (the .view form, read off the item view).
package kotlinx.android.synthetic.main.view_item_consume.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.landaRen.cloudgames.ys.R

val View.mTvGameName: TextView get() = findViewById<TextView>(R.id.mTvGameName)!!
val View.mTvUnit: TextView get() = findViewById<TextView>(R.id.mTvUnit)!!
val View.mIvCoin: ImageView get() = findViewById<ImageView>(R.id.mIvCoin)!!
val View.mTvCoinConsumeCount: TextView get() = findViewById<TextView>(R.id.mTvCoinConsumeCount)!!
val View.llGameTime: View get() = findViewById<View>(R.id.llGameTime)!!
val View.mTvGameStart: TextView get() = findViewById<TextView>(R.id.mTvGameStart)!!
val View.mTvGameTime: TextView get() = findViewById<TextView>(R.id.mTvGameTime)!!
