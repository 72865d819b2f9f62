// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout activity_about.
package kotlinx.android.synthetic.main.activity_about

import android.app.Activity
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.view.LiuhaiTitleBarV2

/**
 * Each property here calls findViewById again on every read, unlike the Kotlin Android Extensions
 * plugin, which caches the views it finds on an Activity.
 */
val Activity.titleBar: LiuhaiTitleBarV2 get() = findViewById<LiuhaiTitleBarV2>(R.id.titleBar)!!
val Activity.mAppVersion: TextView get() = findViewById<TextView>(R.id.mAppVersion)!!
val Activity.mAppPackageId: TextView get() = findViewById<TextView>(R.id.mAppPackageId)!!
val Activity.mAppName: TextView get() = findViewById<TextView>(R.id.mAppName)!!
val Activity.mBtnUserProtocol: TextView get() = findViewById<TextView>(R.id.mBtnUserProtocol)!!
val Activity.mBtnPrivacyProtocol: TextView get() = findViewById<TextView>(R.id.mBtnPrivacyProtocol)!!
val Activity.mBtnChildrenPrivacyProtocol: TextView get() = findViewById<TextView>(R.id.mBtnChildrenPrivacyProtocol)!!
val Activity.mBtnThirdPartySharedList: TextView get() = findViewById<TextView>(R.id.mBtnThirdPartySharedList)!!
val Activity.mBtnPersonalInfoCollectionList: TextView get() = findViewById<TextView>(R.id.mBtnPersonalInfoCollectionList)!!
val Activity.mIcpRecordNumber: TextView get() = findViewById<TextView>(R.id.mIcpRecordNumber)!!
val Activity.mTvCopyright: TextView get() = findViewById<TextView>(R.id.mTvCopyright)!!
val Activity.mMailTip: TextView get() = findViewById<TextView>(R.id.mMailTip)!!
