// Stand-in for the view properties that the retired Kotlin Android Extensions plugin generated for layout activity_splash.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.FrameLayout
import com.landaRen.cloudgames.ys.R

val Activity.mSplashRootLayout: FrameLayout get() = findViewById<FrameLayout>(R.id.mSplashRootLayout)!!
