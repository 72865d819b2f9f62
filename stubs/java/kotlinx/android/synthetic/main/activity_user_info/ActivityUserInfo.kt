// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout activity_user_info.
package kotlinx.android.synthetic.main.activity_user_info

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.view.LiuhaiTitleBarV2

/**
 * Each property here calls findViewById again on every read, unlike the Kotlin Android Extensions
 * plugin, which caches the views it finds on an Activity.
 */
val Activity.titleBar: LiuhaiTitleBarV2 get() = findViewById<LiuhaiTitleBarV2>(R.id.titleBar)!!
val Activity.userInfoLayoutContainer: ScrollView get() = findViewById<ScrollView>(R.id.userInfoLayoutContainer)!!
val Activity.tvPassId: TextView get() = findViewById<TextView>(R.id.tvPassId)!!
val Activity.ivCardStatus: ImageView get() = findViewById<ImageView>(R.id.ivCardStatus)!!
val Activity.llPassportSecurity: View get() = findViewById<View>(R.id.llPassportSecurity)!!
val Activity.llConsumeRecord: View get() = findViewById<View>(R.id.llConsumeRecord)!!
val Activity.llSettings: View get() = findViewById<View>(R.id.llSettings)!!
val Activity.llAbout: View get() = findViewById<View>(R.id.llAbout)!!
val Activity.mTvAboutCloudYS: TextView get() = findViewById<TextView>(R.id.mTvAboutCloudYS)!!
val Activity.llUnderstand: View get() = findViewById<View>(R.id.llUnderstand)!!
val Activity.mTvUnderstandCloudYS: TextView get() = findViewById<TextView>(R.id.mTvUnderstandCloudYS)!!
val Activity.tvGuideToKnownZennoRio: TextView get() = findViewById<TextView>(R.id.tvGuideToKnownZennoRio)!!
val Activity.llFeedback: View get() = findViewById<View>(R.id.llFeedback)!!
val Activity.tvFeedbackRedDot: TextView get() = findViewById<TextView>(R.id.tvFeedbackRedDot)!!
