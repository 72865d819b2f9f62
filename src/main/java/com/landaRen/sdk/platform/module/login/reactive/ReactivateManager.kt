package com.landaRen.sdk.platform.module.login.reactive

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * The reactivation page of a deactivated account ("Login.Reactivation"), the logging account: the
 * page (NewReactivateActivity) reactivates it and goes on with the login or bind; back and cancel
 * lead to backModel.
 */
object ReactivateManager {

    fun navigate(backModel: String?) = navigate("", null, backModel)

    /** mac_key and kid (a TapTap bind) go to the page only with a mac key other than "". */
    fun navigate(macKey: String?, kid: String?, backModel: String?) {
        val activity = MDKConfig.getInstance().activity
        val event = object : BaseActivityComboUIEvent<IUILifecycle>("Login.Reactivation") {
            override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

            override fun closeActivity(activity: Activity) = activity.finish()

            override fun show() {
                activity.startActivity(Intent(activity, SdkActivity::class.java).apply {
                    if (macKey != "") {
                        putExtra("mac_key", macKey)
                        putExtra("kid", kid)
                    }
                    putExtra("model", NewReactivateActivity::class.java.name)
                    if (!TextUtils.isEmpty(backModel)) putExtra("back_model", backModel)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
        }
        event.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            // The page's back data goes to the back page, as BaseActivity's back does.
            override fun onBackPressed() {
                val page = (event.activity as? SdkActivity)?.baseModel
                ReplaceableUIManager.closeUserInterface("Login.Reactivation")
                if (TextUtils.isEmpty(backModel)) return
                val intent = Intent(activity, SdkActivity::class.java)
                page?.backData?.extras?.let { intent.putExtras(it) }
                activity.startActivity(intent.putExtra("model", backModel))
            }
        })
        val elements = ReplaceableUIManager.registerDefaultInterfaceImpl(event)
        elements.registerElement(ComboElementFactory.baseElement("Login.Reactivation.Message",
            { _, _ -> }, MDKTools.getString("reactivate_tips"), true, null))
        elements.registerElement(ComboElementFactory.baseElement("Login.Reactivation.CancelButton",
            { _, _ -> event.onBackPressed() }, "", true, null))
        // The page's own confirm listener reactivates the account (NewReactivateActivity).
        elements.registerElement(ComboElementFactory.baseElement("Login.Reactivation.ConfirmButton",
            { _, _ -> }, MDKTools.getString("reactivate_confirm"), true, null))
        ReplaceableUIManager.showUserInterface("Login.Reactivation")
    }
}
