package com.torvinor.module.ua

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.utils.UPTools
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.torvinor.openapi.ComboApplication
import android.app.Activity
import android.content.Intent
import java.util.Locale

object OverseaProtocolManager {

    /**
     * Overwritten on every showAgreement call. It stays empty until the first call, so the Korean
     * summary is hidden until then.
     */
    var countryCode: String = ""

    private fun registerAcceptButton(uid: String?, token: String?, uiInterfaceEvent: IElementsManager, presenter: BasePresenter) {
        uiInterfaceEvent.registerElement(
            ComboElementFactory.baseElement("Combo.OverseaProtocol.AcceptButton", { _, _ ->
                presenter.accept(uid, token)
                // The presenter records acceptance before the screen is asked to close.
                ReplaceableUIManager.closeUserInterface("Combo.OverseaProtocol")
            }, UPTools.getString("accept"), true, null)
        )
    }

    private fun registerAllSelector(uiInterfaceEvent: IElementsManager) {
        // The checkbox carries no text. Its label is the separate AgreeAllTip element.
        registerSimpleElement(uiInterfaceEvent, "Combo.OverseaProtocol.AgreeAllCheckBox")
        registerSimpleElement(uiInterfaceEvent, "Combo.OverseaProtocol.AgreeAllTip", UPTools.getString("user_agreement_all_agree"))
    }

    /**
     * 注册默认的界面实现
     */
    private fun registerDefaultOverseaProtocol(presenter: BasePresenter) {
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : BaseActivityComboUIEvent<IUILifecycle>("Combo.OverseaProtocol") {
            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                startActivity(activity, Intent(activity, OverseaProtocolActivity::class.java).apply {
                    // NEW_TASK allows the start from a context that is not an activity's own task.
                    // CLEAR_TOP reuses an existing OverseaProtocolActivity instead of stacking a
                    // second copy.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

            override fun getLifecyclePresenter(): IUILifecycle {
                return presenter
            }
        })
    }

    /**
     * 注册默认的toast实现
     */
    private fun registerDefaultToast() {
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : AbstractComboUIEvent<IUILifecycle>("Common.Toast") {
            // A toast has no screen lifecycle to drive.
            override fun getLifecyclePresenter() = IUILifecycle.NONE

            override fun show() {
                ToastUtils.show(findElementById("Common.Toast.Notice").text)
            }

            // Nothing to close.
            override fun close() {
            }

        })

        // The notice text is looked up through the interface registered just above, so that
        // registration must come first. show() reads the text when the toast is shown, not when it
        // is registered.
        registerSimpleElement(ReplaceableUIManager.getInterfaceEvent("Common.Toast").elementsManager(),
            "Common.Toast.Notice", UPTools.getString("user_agreement_agree_tips"))
    }

    private fun registerKoreanPrivacySummaryContent(uiInterfaceEvent: IElementsManager) {
        registerSimpleElement(uiInterfaceEvent, "Combo.OverseaProtocol.KoreanPrivacySummaryContent",
            UPTools.getString("korean_privacy_summary_1"), shouldShowKoreanPrivacySummary())
    }

    private fun registerNotice(uiInterfaceEvent: IElementsManager, isUpdate: Boolean) {
        // The same isUpdate flag picks the title wording, so title and notice always describe the
        // same case.
        val stringId = if (isUpdate) {
            "user_agreement_update_content"
        } else {
            "user_agreement_content"
        }
        uiInterfaceEvent.registerElement(
            ComboElementFactory.baseElement("Combo.OverseaProtocol.Notice", { _, _ ->
            }, UPTools.getString(stringId), true, null)
        )
    }

    private fun registerRefuseButton(uiInterfaceEvent: IElementsManager, presenter: BasePresenter) {
        uiInterfaceEvent.registerElement(
            ComboElementFactory.baseElement("Combo.OverseaProtocol.RefuseButton", { _, _ ->
                ConfirmManager.showConfirmUI(presenter, "Combo.OverseaProtocol")
            }, UPTools.getString("cancel"), true, null)
        )
    }

    /**
     * Defaults give a visible element with empty text and a click that does nothing.
     */
    private fun registerSimpleElement(
        uiInterfaceEvent: IElementsManager,
        elementName: String,
        text: String = "",
        visibile: Boolean = true
    ) {
        uiInterfaceEvent.registerElement(
            ComboElementFactory.baseElement(elementName, { _, _ -> }, text, visibile, null)
        )
    }

    private fun registerTitle(uiInterfaceEvent: IElementsManager, isUpdate: Boolean) {
        val stringId = if (isUpdate) {
            "user_agreement_update_title"
        } else {
            "user_agreement_title"
        }
        uiInterfaceEvent.registerElement(
            ComboElementFactory.baseElement("Combo.OverseaProtocol.Title", { _, _ ->
            }, UPTools.getString(stringId), true, null)
        )
    }

    private fun registerUserAgreementHyperLink(
        uiInterfaceEvent: IElementsManager,
        presenter: OverseaProtocolPresenter
    ) {
        uiInterfaceEvent.registerElement(
            ComboElementFactory.baseElement("Combo.OverseaProtocol.UserAgreementHyperLink", { _, _ ->
                presenter.showUserAgreement()
            }, UPTools.getString("user_agreement_notice_ua"), true, null)
        )
    }

    private fun registerUserAgreementSelector(uiInterfaceEvent: IElementsManager, presenter: OverseaProtocolPresenter) {
        registerSimpleElement(uiInterfaceEvent, "Combo.OverseaProtocol.AgreeUserAgreementCheckBox")
        registerSimpleElement(uiInterfaceEvent, "Combo.OverseaProtocol.AgreeUserAgreementTip", UPTools.getString("agree"))
        registerUserAgreementHyperLink(uiInterfaceEvent, presenter)
        // Both agreement rows reuse the "agree" and "required" strings, so only the hyperlink text
        // differs between them.
        registerSimpleElement(uiInterfaceEvent,  "Combo.OverseaProtocol.UserAgreementOptionalTip",
            UPTools.getString("user_agreement_required"))
    }

    private fun registerUserPrivacyHyperLink(
        uiInterfaceEvent: IElementsManager,
        presenter: OverseaProtocolPresenter
    ) {
        uiInterfaceEvent.registerElement(
            ComboElementFactory.baseElement("Combo.OverseaProtocol.UserPrivacyHyperLink", { _, _ ->
                presenter.showUserPrivacy()
            }, UPTools.getString("user_agreement_notice_privacy"), true, null)
        )
    }

    private fun registerUserPrivacySelector(uiInterfaceEvent: IElementsManager, presenter: OverseaProtocolPresenter) {
        registerSimpleElement(uiInterfaceEvent, "Combo.OverseaProtocol.AgreeUserPrivacyCheckBox")
        registerSimpleElement(uiInterfaceEvent, "Combo.OverseaProtocol.AgreeUserPrivacyTip", UPTools.getString("agree"))
        registerUserPrivacyHyperLink(uiInterfaceEvent, presenter)
        registerSimpleElement(uiInterfaceEvent, "Combo.OverseaProtocol.UserPrivacyOptionalTip", UPTools.getString("user_agreement_required"))
    }

    fun shouldShowKoreanPrivacySummary(): Boolean {
        val country = countryCode.lowercase(Locale.ROOT)
        ComboLog.d("country: $country")
        // Lowercasing with Locale.ROOT lets "KR" and "kr" both match, whatever the device locale's
        // casing rules.
        return countryCode.lowercase(Locale.ROOT) == "kr"
    }

    /**
     * Each call builds a new presenter and registers the toast, the screen and every element again
     * before showing.
     */
    /**
     * The form UserAgreementHandler calls. This screen has no marketing agreement rows, so the
     * marketing agreement is not shown; the country code stays the one of the last call.
     */
    fun showAgreement(
        uid: String?,
        token: String?,
        isFirstOpened: Boolean,
        isUpdate: Boolean,
        marketingAgreement: MarketingAgreementEntity?
    ) = showAgreement(uid, token, isUpdate, countryCode)

    fun showAgreement(uid: String?, token: String?, isUserAgreementUpdated: Boolean, countryCode: String) {

        // Stored before any element is registered: the Korean summary at 203 reads it through
        // shouldShowKoreanPrivacySummary to decide its visibility.
        this.countryCode = countryCode
        //  OverseaProtocol界面的控制器
        val presenter = OverseaProtocolPresenter("Combo.OverseaProtocol", uid)

        //  注册默认的Toast实现
        registerDefaultToast()

        //  注册默认的OverseaProtocol界面实现
        registerDefaultOverseaProtocol(presenter)

        //  获取 OverseaProtocol界面接口事件
        val uiInterfaceEvent = ReplaceableUIManager.getInterfaceEvent("Combo.OverseaProtocol")
        uiInterfaceEvent.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            // Back does not close the screen. It opens the same confirmation as the refuse button.
            override fun onBackPressed() {
                ConfirmManager.showConfirmUI(presenter, "Combo.OverseaProtocol")
            }

            // However the screen is destroyed, the presenter gets refuseAndDestroy.
            override fun onDestroyed() {
               presenter.refuseAndDestroy()
            }
        })

        //  获取 UI界面元素管理器
        val elementsManager = uiInterfaceEvent.elementsManager()

        //  注册相应的元素
        registerTitle(elementsManager, isUserAgreementUpdated)
        registerNotice(elementsManager, isUserAgreementUpdated)
        registerAllSelector(elementsManager)
        registerUserAgreementSelector(elementsManager, presenter)
        registerUserPrivacySelector(elementsManager, presenter)
        // Visibility is fixed at registration. Changing countryCode afterwards does not show or
        // hide an element that is already registered.
        registerKoreanPrivacySummaryContent(elementsManager)
        // Accept, refuse and back all act on the one presenter created for this call.
        registerAcceptButton(uid, token, elementsManager, presenter)
        registerRefuseButton(elementsManager, presenter)

        //  注册完成后显示界面
        ReplaceableUIManager.showUserInterface("Combo.OverseaProtocol")
    }

}
