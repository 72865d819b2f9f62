// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout activity_consume_list.
package kotlinx.android.synthetic.main.activity_consume_list

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.view.LiuhaiTitleBarV2

/**
 * Each property here calls findViewById again on every read, unlike the Kotlin Android Extensions
 * plugin, which caches the views it finds on an Activity.
 */
val Activity.titleBar: LiuhaiTitleBarV2 get() = findViewById<LiuhaiTitleBarV2>(R.id.titleBar)!!
val Activity.mRGSwitchIncomeOrCost: RadioGroup get() = findViewById<RadioGroup>(R.id.mRGSwitchIncomeOrCost)!!
val Activity.mRBFreeTimeIncome: RadioButton get() = findViewById<RadioButton>(R.id.mRBFreeTimeIncome)!!
val Activity.mRBMybCost: RadioButton get() = findViewById<RadioButton>(R.id.mRBMybCost)!!
val Activity.mRvConsumeList: RecyclerView get() = findViewById<RecyclerView>(R.id.mRvConsumeList)!!
val Activity.mEmptyView: View get() = findViewById<View>(R.id.mEmptyView)!!
val Activity.ivErrorImg: ImageView get() = findViewById<ImageView>(R.id.ivErrorImg)!!
val Activity.mTvErrorMsg: TextView get() = findViewById<TextView>(R.id.mTvErrorMsg)!!
val Activity.mBtnRetry: TextView get() = findViewById<TextView>(R.id.mBtnRetry)!!
