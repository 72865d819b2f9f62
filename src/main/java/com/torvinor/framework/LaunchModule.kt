/*
 * Handles runtime permission requests and the auto-test flag for other modules, reached directly
 * or by name through Dispatcher. Headset requests check Bluetooth first and only go to the system
 * when the permission is missing. requestPermissionNative wraps requestPermissionV2ForNative with
 * the current activity and no reason or tips. Each system request registers a one-off launcher
 * under a fresh key and removes it when the answer arrives. The auto-test flag is a volatile
 * boolean read by is_global_auto_test and written by set_global_auto_test.
 */
package com.torvinor.framework

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.PermissionRequestInfoV2
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import java.util.concurrent.atomic.AtomicInteger

/**
 * The module that the factory names "launch": runtime permissions for the other modules (the
 * voice module's microphone, the headset's Bluetooth) and the global auto-test switch.
 */
@ComboModule(dispatchPath = "launch", moduleName = "launch")
object LaunchModule : ILaunchModuleInternal {

    /**
     * Gives each registration a distinct key, so two requests open at once on one activity do not
     * replace each other in the result registry.
     */
    private val requestSeq = AtomicInteger()

    /**
     * Volatile, so a value written through the Dispatcher is seen by a read on any other thread.
     */
    @Volatile
    private var globalAutoTest = false

    override fun init(app: Application) {
        ComboLog.d("LaunchModule.init called")
    }

    override fun setEnvironment(v: Int) {
    }

    override fun setLanguage(language: String) {
    }

    /** Below Android 12 Bluetooth needs no runtime permission. */
    override fun headSetBluetoothPermissionOpen(params: String?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        // params is not used. The check runs against the application context, so it needs no
        // activity.
        return ContextCompat.checkSelfPermission(
            ComboApplication.getContext(), Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun requestHeadSetPermission(callback: IInvokeCallback) {
        // If the permission is already granted, success is answered at once without touching any
        // activity.
        if (headSetBluetoothPermissionOpen(null)) {
            callback.callbackSuccess("success", null)
            return
        }
        // A refusal answers through callback with code -1 rather than through callbackSuccess.
        requestPermissionNative(Manifest.permission.BLUETOOTH_CONNECT) { granted ->
            if (granted) callback.callbackSuccess("success", null)
            else callback.callback(-1, "permission denied", "bluetooth permission denied")
        }
    }

    /** The app carries no consent SDK, so there is no banner to show. */
    override fun showConsentBanner(params: String?, callback: IInvokeCallback) {
        callback.callback(-1, "consent banner not supported", "no consent sdk")
    }

    /**
     * Returns an empty string for every name, and needMockFunction below answers false for every
     * name.
     */
    override fun mockFunctionDueAutoTest(invokeFuncName: String?, index: Int, isInvokeReturn: Boolean): String = ""

    override fun needMockFunction(invokeFuncName: String?): Boolean = false

    override fun isGlobalAutoTest(): Boolean = globalAutoTest

    override fun setGlobalAutoTest(params: String?) {
        // Only a case-insensitive "true" turns the flag on. Null, "1", "yes" or anything else
        // turns it off.
        globalAutoTest = params?.toBoolean() == true
    }

    /**
     * A permission already granted answers at once. Otherwise the reason (when info asks for it)
     * is shown, the system asks the user through the activity's result registry, and on a refusal
     * the denied tips are shown. An activity without a result registry cannot ask: false.
     */
    override fun requestPermissionV2ForNative(
        activity: Activity,
        permission: String,
        info: PermissionRequestInfoV2,
        callback: (Boolean) -> Unit
    ) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback(true)
            return
        }
        val host = activity as? ComponentActivity
        if (host == null) {
            ComboLog.w("LaunchModule: $activity cannot request $permission")
            callback(false)
            return
        }
        // The reason toast needs both showReason and non-empty text. requestPermissionNative
        // passes false and "", so it never shows one.
        if (info.showReason && info.reason.isNotEmpty()) {
            Toast.makeText(activity, info.reason, Toast.LENGTH_LONG).show()
        }
        // Declared before register so the result lambda can unregister its own launcher. The
        // lambda only runs after launch, by which time launcher is set.
        var launcher: androidx.activity.result.ActivityResultLauncher<String>? = null
        // The registry's register without a LifecycleOwner may be called at any point in the
        // activity's life. The entry is not removed automatically, hence the unregister in the
        // callback.
        launcher = host.activityResultRegistry.register(
            "combo_launch_permission_" + requestSeq.incrementAndGet(),
            ActivityResultContracts.RequestPermission()
        ) { granted ->
            launcher?.unregister()
            // Denied tips show only on a refusal and only when the text is non-empty.
            if (!granted && info.deniedTips.isNotEmpty()) {
                Toast.makeText(activity, info.deniedTips, Toast.LENGTH_LONG).show()
            }
            callback(granted)
        }
        launcher.launch(permission)
    }

    override fun requestPermissionNative(permission: String, callback: (Boolean) -> Unit) {
        requestPermissionV2ForNative(
            ComboApplication.getCurrentActivity(), permission, PermissionRequestInfoV2(false, "", ""), callback
        )
    }

    @ComboDispatcher(moduleName = "launch", dispatchPath = "launch")
    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // The two request names answer through a DefaultInvokeCallback tied to callbackId.
            // set_global_auto_test sends no reply.
            when (functionName) {
                "request_headset_permission" ->
                    requestHeadSetPermission(DefaultInvokeCallback(callbackId, functionName, "launch"))
                "show_consent_banner" ->
                    showConsentBanner(params, DefaultInvokeCallback(callbackId, functionName, "launch"))
                "set_global_auto_test" -> setGlobalAutoTest(params)
                else -> if (callbackId >= 0) {
                    // Unknown names get -10 only when the caller asked for a reply (callbackId of
                    // 0 or more). With a negative id they are dropped silently.
                    DefaultInvokeCallback(callbackId, functionName, "launch")
                        .callback(-10, "no such method: $functionName found in combo.", "")
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            // Answers are strings: "true" or "false" for the two queries, and the -10 JSON for any
            // other name.
            return when (functionName) {
                "headset_bluetooth_permission_open" -> headSetBluetoothPermissionOpen(params).toString()
                "is_global_auto_test" -> isGlobalAutoTest().toString()
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
            }
        }
    }
}
