/*
 * showAgreement makes a fresh presenter and registers a default implementation under
 * "Combo.Protocol". It then takes that interface's event, attaches the back and destroy handlers,
 * registers six elements and shows the interface. Element ids are the interface id plus a name,
 * for example "Combo.Protocol.AcceptButton". ProtocolActivity turns each element into a view by
 * the ending of its id, so the two links and two buttons become buttons. "Title" and "Notice"
 * match neither ending, so they appear as plain text. Each call registers everything again with
 * the new presenter.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.openapi.ComboApplication

/**
 * The mainland agreement screen ("Combo.Protocol"): title, notice, links to the user agreement
 * and the privacy policy, accept and refuse. Refusing asks once more; leaving the screen in any
 * other way than accepting counts as a refusal.
 */
object ProtocolManager {
    private const val INTERFACE_ID = "Combo.Protocol"

    /**
     * isUpdate picks the update title and content keys instead of the first-time ones; the links
     * and buttons are the same in both cases.
     */
    fun showAgreement(uid: String?, token: String?, isUpdate: Boolean) {
        val presenter = ProtocolPresenter(INTERFACE_ID, uid)
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : BaseActivityComboUIEvent<IUILifecycle>(INTERFACE_ID) {
            override fun show() {
                val activity = ComboApplication.getCurrentActivity() ?: return
                startActivity(activity, Intent(activity, ProtocolActivity::class.java))
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

            override fun getLifecyclePresenter(): IUILifecycle = presenter
        })
        val event = ReplaceableUIManager.getInterfaceEvent(INTERFACE_ID)
        event.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                // A back press asks for confirmation through ConfirmManager instead of leaving the
                // screen directly.
                ConfirmManager.showConfirmUI(presenter, INTERFACE_ID)
            }

            override fun onDestroyed() {
                // Any destruction of the page reaches the presenter here, including the close that
                // follows acceptance.
                presenter.refuseAndDestroy()
            }
        })
        val elements = event.elementsManager()
        text(elements, "Title", if (isUpdate) "user_agreement_update_title" else "user_agreement_title")
        text(elements, "Notice", if (isUpdate) "user_agreement_update_content" else "user_agreement_content")
        button(elements, "UserAgreementHyperLink", "user_agreement_notice_ua") { presenter.showUserAgreement() }
        button(elements, "UserPrivacyHyperLink", "user_agreement_notice_privacy") { presenter.showUserPrivacy() }
        button(elements, "AcceptButton", "agree") {
            // Accept runs before the close, so the presenter has already accepted by the time the
            // close destroys the page and onDestroyed calls refuseAndDestroy.
            presenter.accept(uid, token)
            ReplaceableUIManager.closeUserInterface(INTERFACE_ID)
        }
        button(elements, "RefuseButton", "refuse") { ConfirmManager.showConfirmUI(presenter, INTERFACE_ID) }
        ReplaceableUIManager.showUserInterface(INTERFACE_ID)
    }

    private fun text(elements: IElementsManager, name: String, key: String) {
        // Text elements get an action that ignores both of its arguments and does nothing, so
        // clicking them has no effect.
        elements.registerElement(ComboElementFactory.baseElement("$INTERFACE_ID.$name", { _, _ -> }, UPTools.getString(key), true, null))
    }

    private fun button(elements: IElementsManager, name: String, key: String, action: () -> Unit) {
        // Wraps the given action and ignores both arguments the element passes, the same way as
        // the JSONObject and null that ProtocolActivity sends.
        elements.registerElement(ComboElementFactory.baseElement("$INTERFACE_ID.$name", { _, _ -> action() }, UPTools.getString(key), true, null))
    }
}
