/*
 * Controls how an activity's status bar looks. It makes the bar transparent or coloured, switches
 * its icons between light and dark through system UI flags and vendor fields reached by
 * reflection, and paints a coloured strip of status-bar height into the content view.
 * clearLightStatusBar and setLightStatusBar overwrite the whole systemUiVisibility value.
 * setMarshmallowStatusBarDarkMode changes single bits and keeps the rest.
 */
package app.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import sdk.commlib.R

object StatusBarUtil {
	val statusBarViewId = R.id.statusbarutil_translucent_view
	private fun createTranslucentView(activity: Activity, statusColor: Int): View {
		return View(activity).apply {
			// -1 is MATCH_PARENT width, and the height equals the status bar, so the strip spans
			// exactly that band.
			layoutParams = ViewGroup.LayoutParams(-1, getStatusBarHeight(activity))
			setBackgroundColor(statusColor)
			// The shared id lets setStatusBarBackground find and reuse this view instead of adding
			// a second one.
			id = statusBarViewId
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	fun setTranslucentStatusBarColor(activity: Activity, color: Int = Color.TRANSPARENT) {
		// From Lollipop on, the window draws the bar itself in the given colour and the layout
		// extends behind it. Earlier versions only get the translucent flag, so color is ignored
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.window.run {
				addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
				// statusBarColor only takes effect while system bar backgrounds are drawn and
				// FLAG_TRANSLUCENT_STATUS is not set.
				clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
				decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
				statusBarColor = color
			}
		} else {
			activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
		}
	}

	fun getStatusBarHeight(context: Context): Int {
		val resources = context.resources
		// If the platform lacks this dimension, the id is 0 and getDimensionPixelSize throws
		// Resources.NotFoundException.
		val resourceId = resources.getIdentifier("status_bar_height",
			"dimen", "android")
		return resources.getDimensionPixelSize(resourceId)
	}

	// Removes the semi-transparent scrim the system draws behind the status bar
	fun clearSemiTransparentStatusBar(window: Window) {
		// Runs only on API 24 and above; any reflection failure is swallowed and leaves the window
		// unchanged.
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				val klass = Class.forName("com.android.internal.policy.DecorView")
				val field = klass.getDeclaredField("mSemiTransparentStatusBarColor")
				field.isAccessible = true
				field.setInt(window.decorView, Color.TRANSPARENT)
			} catch (e: Exception) {}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	fun clearLightStatusBar(activity: Activity) {
		// The vendor calls run on every version and do nothing where their classes or fields are
		// missing.
		setMiuiStatusBarDarkMode(activity, false)
		setMeizuStatusBarDarkMode(activity, false)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val decor = activity.window.decorView
			// Assigning the whole value drops LIGHT_STATUS_BAR and any other flag set before, such
			// as LAYOUT_STABLE.
			decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	fun setLightStatusBar(activity: Activity) {
		setMiuiStatusBarDarkMode(activity, true)
		setMeizuStatusBarDarkMode(activity, true)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val decor = activity.window.decorView
			// Overwrites every other visibility flag, keeping only these two.
			decor.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
		}
	}

	// MIUI-specific dark status bar icons via the vendor window extra flags
	private fun setMiuiStatusBarDarkMode(activity: Activity, darkmode: Boolean) {
		val clazz = activity.window.javaClass
		try {
			var darkModeFlag: Int
			val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
			val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
			// Because the field is static, the object passed to getInt is ignored.
			darkModeFlag = field.getInt(layoutParams)
			val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
			// The flag goes in as the mask, and as the value it is either the flag itself or 0,
			// depending on darkmode.
			extraFlagField.invoke(activity.window, if (darkmode) darkModeFlag else 0, darkModeFlag)
		} catch (e: Exception) {}
	}

	// Meizu-specific dark status bar icons via the vendor layout params flags
	private fun setMeizuStatusBarDarkMode(activity: Activity, darkmode: Boolean) {
		try {
			val lp = activity.window.attributes
			val darkFlag = WindowManager.LayoutParams::class.java
				.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
			val meizuFlags = WindowManager.LayoutParams::class.java
				.getDeclaredField("meizuFlags")
			darkFlag.isAccessible = true
			meizuFlags.isAccessible = true
			val bit = darkFlag.getInt(null)
			var value = meizuFlags.getInt(lp)
			// With bit 4 and value 1, dark gives 5 and light gives 1 again, and other bits stay as
			// they were.
			value = if (darkmode) { value or bit } else { value and bit.inv() }
			meizuFlags.setInt(lp, value)
			// Setting attributes again makes the window apply the changed flags.
			activity.window.attributes = lp
		} catch (error: Exception) {}
	}


	fun setMarshmallowStatusBarDarkMode(window: Window, darkmode: Boolean) {
		var decor = window.decorView
		var systemUi = decor.systemUiVisibility
		// LAYOUT_STABLE is added on every version, even below M, where the light bit is left
		// alone.
		systemUi = systemUi or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		systemUi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (darkmode) {
				systemUi or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
			} else {
				systemUi and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
			}
		} else {
			systemUi
		}
		decor.systemUiVisibility = systemUi
	}

	fun setStatusBarBackground(activity: Activity, statusColor: Int) {
		// The strip goes into the content container as its last child, so in a FrameLayout it
		// draws over the top edge of the layout.
		val decorView = activity.findViewById<View>(android.R.id.content) as ViewGroup
		var statusBarView = decorView.findViewById<View>(statusBarViewId)
		if (statusBarView != null) {
			// A strip hidden with GONE is shown again, but one set to INVISIBLE stays hidden while
			// its colour still updates.
			if (statusBarView.visibility == View.GONE) {
				statusBarView.visibility = View.VISIBLE
			}
			statusBarView.setBackgroundColor(statusColor)
		} else {
			decorView.addView(createTranslucentView(activity, statusColor))
		}
	}
}
