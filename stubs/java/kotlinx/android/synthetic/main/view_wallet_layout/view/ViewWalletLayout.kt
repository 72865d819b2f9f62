// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout view_wallet_layout.
package kotlinx.android.synthetic.main.view_wallet_layout.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.landaRen.cloudgames.ys.R

/**
 * A missing id throws NullPointerException at the property read here, while the plugin's generated
 * properties returned null and failed only where used.
 */
val View.llPlayCardArea: LinearLayout get() = findViewById<LinearLayout>(R.id.llPlayCardArea)!!
val View.tvPlayCardStatus: TextView get() = findViewById<TextView>(R.id.tvPlayCardStatus)!!
val View.btnBuyCard: TextView get() = findViewById<TextView>(R.id.btnBuyCard)!!
val View.ivActiveGoodBg: ImageView get() = findViewById<ImageView>(R.id.ivActiveGoodBg)!!
val View.tvCoinTitle: TextView get() = findViewById<TextView>(R.id.tvCoinTitle)!!
val View.btnShowWalletTip: ImageView get() = findViewById<ImageView>(R.id.btnShowWalletTip)!!
val View.btnBuyCloudCoin: TextView get() = findViewById<TextView>(R.id.btnBuyCloudCoin)!!
val View.tvCoinCount: TextView get() = findViewById<TextView>(R.id.tvCoinCount)!!
val View.tvFreeTimeCount: TextView get() = findViewById<TextView>(R.id.tvFreeTimeCount)!!
val View.tvGameOnlineTip: TextView get() = findViewById<TextView>(R.id.tvGameOnlineTip)!!
val View.tvGameUsingCoin: TextView get() = findViewById<TextView>(R.id.tvGameUsingCoin)!!
val View.gameTimeGroup: Group get() = findViewById<Group>(R.id.gameTimeGroup)!!
