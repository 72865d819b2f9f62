// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout dialog_bad_network.
package kotlinx.android.synthetic.main.dialog_bad_network

import android.app.Dialog
import android.widget.TextView
import com.landaRen.cloudgames.ys.R

val Dialog.mTvTestNetworkSpeed: TextView get() = findViewById<TextView>(R.id.mTvTestNetworkSpeed)!!
val Dialog.mTvTestLatency: TextView get() = findViewById<TextView>(R.id.mTvTestLatency)!!
val Dialog.mTvMinRequireSpeed: TextView get() = findViewById<TextView>(R.id.mTvMinRequireSpeed)!!
val Dialog.mTvMinRequireLatency: TextView get() = findViewById<TextView>(R.id.mTvMinRequireLatency)!!
val Dialog.mTvRecommendSpeed: TextView get() = findViewById<TextView>(R.id.mTvRecommendSpeed)!!
val Dialog.mTvRecommendLatency: TextView get() = findViewById<TextView>(R.id.mTvRecommendLatency)!!
val Dialog.mTvNetworkSuggest: TextView get() = findViewById<TextView>(R.id.mTvNetworkSuggest)!!
