// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout activity_settings.
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.view.ToggleView
import com.landaren.zennorio.view.LiuhaiTitleBarV2

/**
 * Each property here calls findViewById again on every read, unlike the Kotlin Android Extensions
 * plugin, which caches the views it finds on an Activity.
 */
val Activity.titleBar: LiuhaiTitleBarV2 get() = findViewById<LiuhaiTitleBarV2>(R.id.titleBar)!!
val Activity.svContentContainer: ScrollView get() = findViewById<ScrollView>(R.id.svContentContainer)!!
val Activity.clSetArea: View get() = findViewById<View>(R.id.clSetArea)!!
val Activity.tvSettingSelectedArea: TextView get() = findViewById<TextView>(R.id.tvSettingSelectedArea)!!
val Activity.ivSetAreaRecommend: ImageView get() = findViewById<ImageView>(R.id.ivSetAreaRecommend)!!
val Activity.clEnqueueVibrate: View get() = findViewById<View>(R.id.clEnqueueVibrate)!!
val Activity.scEnqueueVibrate: ToggleView get() = findViewById<ToggleView>(R.id.scEnqueueVibrate)!!
val Activity.clEnqueueAwake: View get() = findViewById<View>(R.id.clEnqueueAwake)!!
val Activity.scEnqueueAwake: ToggleView get() = findViewById<ToggleView>(R.id.scEnqueueAwake)!!
val Activity.clMiCoinEnqueueSpeedup: View get() = findViewById<View>(R.id.clMiCoinEnqueueSpeedup)!!
val Activity.tvMiCoinEnqueueSpeedup: TextView get() = findViewById<TextView>(R.id.tvMiCoinEnqueueSpeedup)!!
val Activity.scMiCoinEnqueueSpeedup: ToggleView get() = findViewById<ToggleView>(R.id.scMiCoinEnqueueSpeedup)!!
val Activity.ivMiCoinEnqueueSpeedupRecommend: ImageView get() = findViewById<ImageView>(R.id.ivMiCoinEnqueueSpeedupRecommend)!!
val Activity.clRecommendedNode: View get() = findViewById<View>(R.id.clRecommendedNode)!!
val Activity.scRecommendedNode: ToggleView get() = findViewById<ToggleView>(R.id.scRecommendedNode)!!
val Activity.ivTipOfAutoSelectRecommend: ImageView get() = findViewById<ImageView>(R.id.ivTipOfAutoSelectRecommend)!!
val Activity.clVideoPipelineCompatible: View get() = findViewById<View>(R.id.clVideoPipelineCompatible)!!
val Activity.scVideoPipelineCompatible: ToggleView get() = findViewById<ToggleView>(R.id.scVideoPipelineCompatible)!!
val Activity.ivTipOfVideoPipelineCompatible: ImageView get() = findViewById<ImageView>(R.id.ivTipOfVideoPipelineCompatible)!!
val Activity.clAppLanguage: View get() = findViewById<View>(R.id.clAppLanguage)!!
val Activity.tvAppLanguageSelect: TextView get() = findViewById<TextView>(R.id.tvAppLanguageSelect)!!
val Activity.clRewardZeroNotice: View get() = findViewById<View>(R.id.clRewardZeroNotice)!!
val Activity.scRewardZeroNotice: ToggleView get() = findViewById<ToggleView>(R.id.scRewardZeroNotice)!!
