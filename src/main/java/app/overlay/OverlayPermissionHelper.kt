/*
 * Checks and requests the permission to draw over other apps, and can show a dialog asking the
 * user about it. Below API 23, hasOverlayPermission and requestPermission choose a vendor checker
 * by testing RomInfo in a fixed order (Oppo, Huawei, Miui, Xiaomi, Vivo); otherwise, checks go to
 * canDrawOverlaysReflect and requests go to requestOverlayPermission, which opens the system
 * overlay settings page found by reflection. The dialog reports the user's choice to a
 * ResultCallback through the two click listener classes. Every method first asks its hook
 * (runtimeDirector, or m__m in the listeners) whether to hand the call to invocationDispatch
 * instead of running its body.
 */
package app.overlay

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.ralbeto.ResourceIds
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rom.HuaweiPermissionChecker
import rom.MiuiPermissionChecker
import rom.OppoPermissionChecker
import rom.RomInfo
import rom.VivoPermissionChecker
import rom.XiaomiPermissionChecker
import wolf.monitor.WolfLogger

/**
 * 权限弹窗
 * 检测并支持申请权限
 */
object OverlayPermissionHelper {
    /**
     * Shared hook for all methods of this object, which use the id "550846f6" with a distinct
     * index each; while it is null, every method runs its own body.
     */
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    fun hasOverlayPermission(context: Context): Boolean {
        val m = runtimeDirector
        if (m != null && m.isRedirect("550846f6", 0)) {
            return m.invocationDispatch("550846f6", 0, this, context) as Boolean
        }
        // The first matching ROM wins, so a device for which both isMiui and isXiaomi are true
        // uses the Miui checker; on API 23 and above, or when no ROM matches, the check falls
        // through to canDrawOverlaysReflect.
        if (Build.VERSION.SDK_INT < 23) {
            if (RomInfo.isOppo()) {
                return checkOppoPermission(context)
            }
            if (RomInfo.isHuawei()) {
                return checkHuaweiPermission(context)
            }
            if (RomInfo.isMiui()) {
                return checkMiuiPermission(context)
            }
            if (RomInfo.isXiaomi()) {
                return checkXiaomiPermission(context)
            }
            if (RomInfo.isVivo()) {
                return checkVivoPermission(context)
            }
        }
        return canDrawOverlaysReflect(context)
    }

    fun requestPermission(context: Context) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 1)) {
            // Below API 23 a device matching none of the ROMs gets nothing opened, because the
            // method returns here without reaching requestOverlayPermission.
            if (Build.VERSION.SDK_INT < 23) {
                if (RomInfo.isOppo()) {
                    openOppoSettings(context)
                } else if (RomInfo.isHuawei()) {
                    openHuaweiSettings(context)
                } else if (RomInfo.isMiui()) {
                    openMiuiSettings(context)
                } else if (RomInfo.isXiaomi()) {
                    openOverlaySettings(context)
                } else if (RomInfo.isVivo()) {
                    openVivoSettings(context)
                }
                return
            }
            requestOverlayPermission(context)
        } else {
            m.invocationDispatch("550846f6", 1, this, context)
        }
    }

    fun requestOverlayPermission(context: Context) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 2)) {
            // Huawei is tested before the API level, so Huawei devices get the vendor page on any
            // API, while other devices below API 23 get nothing from this method.
            if (RomInfo.isHuawei()) {
                openHuaweiSettings(context)
            } else if (Build.VERSION.SDK_INT >= 23) {
                try {
                    openOverlayPermissionPage(context)
                } catch (e: Exception) {
                    // A failure while opening the settings page is only passed to
                    // getStackTraceText; the method still returns normally.
                    WolfLogger.instance.getStackTraceText(e)
                }
            }
        } else {
            m.invocationDispatch("550846f6", 2, this, context)
        }
    }

    /**
     * Opens the Xiaomi checker's settings page; requestPermission uses it for its Xiaomi branch.
     */
    fun openOverlaySettings(context: Context) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 3)) {
            XiaomiPermissionChecker.openSettings(context)
        } else {
            m.invocationDispatch("550846f6", 3, this, context)
        }
    }

    fun openMiuiSettings(context: Context) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 4)) {
            MiuiPermissionChecker.openSettings(context)
        } else {
            m.invocationDispatch("550846f6", 4, this, context)
        }
    }

    fun openHuaweiSettings(context: Context) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 5)) {
            HuaweiPermissionChecker.openSettings(context)
        } else {
            m.invocationDispatch("550846f6", 5, this, context)
        }
    }

    fun openOppoSettings(context: Context) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 6)) {
            OppoPermissionChecker.openSettings(context)
        } else {
            m.invocationDispatch("550846f6", 6, this, context)
        }
    }

    fun openVivoSettings(context: Context) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 7)) {
            VivoPermissionChecker.openSettings(context)
        } else {
            m.invocationDispatch("550846f6", 7, this, context)
        }
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun openOverlayPermissionPage(context: Context) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 8)) {
            // The action string is read by reflection from a static field, hence get(null); a
            // missing or inaccessible field throws the declared exceptions, which
            // requestOverlayPermission catches.
            val field = Settings::class.java.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION")
            val intent = Intent(field.get(null).toString())
            intent.setFlags(268435456)
            // The "package:" URI points the settings screen at this app's own package name.
            intent.setData(Uri.parse("package:" + context.getPackageName()))
            context.startActivity(intent)
        } else {
            m.invocationDispatch("550846f6", 8, this, context)
        }
    }

    fun showPermissionDialog(context: Activity, result: ResultCallback) {
        val m = runtimeDirector
        if (m == null || !m.isRedirect("550846f6", 9)) {
            // The dialog has an empty title; the positive button reports true and the negative one
            // false. Because it is cancelable and no cancel listener is set, dismissing it with
            // back or an outside tap calls the callback with neither value.
            AlertDialog.Builder(context).setCancelable(true).setTitle("").setMessage(context.getString(ResourceIds.StringIds.wolf_dialog_tips)).setPositiveButton(context.getString(ResourceIds.StringIds.wolf_dialog_tips_yes), PositiveClickListener(result)).setNegativeButton(context.getString(ResourceIds.StringIds.wolf_dialog_tips_no), NegativeClickListener(result)).create().show()
        } else {
            m.invocationDispatch("550846f6", 9, this, context, result)
        }
    }

    /**
     * This and the next four checks each delegate to one vendor checker's hasPermission, each with
     * its own redirect index from 10 to 14.
     */
    fun checkMiuiPermission(context: Context): Boolean {
        val m = runtimeDirector
        if (m != null && m.isRedirect("550846f6", 10)) {
            return m.invocationDispatch("550846f6", 10, this, context) as Boolean
        }
        return MiuiPermissionChecker.hasPermission(context)
    }

    fun checkOppoPermission(context: Context): Boolean {
        val m = runtimeDirector
        if (m != null && m.isRedirect("550846f6", 11)) {
            return m.invocationDispatch("550846f6", 11, this, context) as Boolean
        }
        return OppoPermissionChecker.hasPermission(context)
    }

    fun checkHuaweiPermission(context: Context): Boolean {
        val m = runtimeDirector
        if (m != null && m.isRedirect("550846f6", 12)) {
            return m.invocationDispatch("550846f6", 12, this, context) as Boolean
        }
        return HuaweiPermissionChecker.hasPermission(context)
    }

    fun checkXiaomiPermission(context: Context): Boolean {
        val m = runtimeDirector
        if (m != null && m.isRedirect("550846f6", 13)) {
            return m.invocationDispatch("550846f6", 13, this, context) as Boolean
        }
        return XiaomiPermissionChecker.hasPermission(context)
    }

    fun checkVivoPermission(context: Context): Boolean {
        val m = runtimeDirector
        if (m != null && m.isRedirect("550846f6", 14)) {
            return m.invocationDispatch("550846f6", 14, this, context) as Boolean
        }
        return VivoPermissionChecker.hasPermission(context)
    }

    fun canDrawOverlaysReflect(context: Context): Boolean {
        val m = runtimeDirector
        if (m != null && m.isRedirect("550846f6", 15)) {
            return m.invocationDispatch("550846f6", 15, this, context) as Boolean
        }
        // Huawei devices use the vendor checker on every API level and skip the system check
        // below.
        if (RomInfo.isHuawei()) {
            return checkHuaweiPermission(context)
        }
        // Starts as true, so below API 23, or when the reflective call throws, the method reports
        // the permission as granted.
        var canDraw: Boolean? = true
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // canDrawOverlays is static, so it is invoked with a null receiver and the context
                // as its only argument.
                canDraw = Settings::class.java.getDeclaredMethod("canDrawOverlays", Context::class.java).invoke(null, context) as Boolean
            } catch (e: Exception) {
                WolfLogger.instance.getStackTraceText(e)
            }
        }
        return canDraw ?: true
    }

    /**
     * Reports false to the callback and then dismisses the dialog; its hook m__m belongs to this
     * class alone, with id "-51ba1235".
     */
    class NegativeClickListener(private val callback: ResultCallback) : DialogInterface.OnClickListener {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun onClick(di: DialogInterface, i: Int) {
            val m = m__m
            if (m != null && m.isRedirect("-51ba1235", 0)) {
                m.invocationDispatch("-51ba1235", 0, this, di, i)
            } else {
                this.callback.onResult(false)
                di.dismiss()
            }
        }
    }

    /**
     * Same as the negative listener but reports true, and uses its own m__m with id "-51ba1236".
     */
    class PositiveClickListener(private val callback: ResultCallback) : DialogInterface.OnClickListener {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun onClick(di: DialogInterface, i: Int) {
            val m = m__m
            if (m != null && m.isRedirect("-51ba1236", 0)) {
                m.invocationDispatch("-51ba1236", 0, this, di, i)
            } else {
                this.callback.onResult(true)
                di.dismiss()
            }
        }
    }

    /**
     * Receives true when the user presses the positive button and false for the negative one.
     */
    interface ResultCallback {
        fun onResult(result: Boolean)
    }
}
