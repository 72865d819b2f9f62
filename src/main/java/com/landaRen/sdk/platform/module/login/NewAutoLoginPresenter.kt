package com.landaRen.sdk.platform.module.login

import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The automatic login behind the "Common.Loading" page: the saved login (or the uid, token and
 * account handed in) is checked with the passport. A valid one signs the player in; otherwise the
 * loading page closes and the login pages open.
 */
class NewAutoLoginPresenter(
    currentInterfaceId: String,
    private val uid: String?,
    private val token: String?,
    private val account: String?
) : BaseInterfacePresenter(currentInterfaceId) {

    fun startVerify() {
        val saved = MDKAccountManager.getFirstAccount(true)
        val loginUid = uid ?: saved?.uid ?: ""
        val loginToken = token ?: saved?.token ?: ""
        compositeSubscription.add(
            AccountService.autoLogin(hashMapOf("uid" to loginUid, "token" to loginToken))
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                    override fun call(entity: PhoneLoginEntity) {
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        LoginSucceedHandler.handle(entity, account ?: saved?.loginAccount, saved?.type ?: 2)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        LoginManager.getInstance().showLoginUI()
                    }
                })
        )
    }
}
