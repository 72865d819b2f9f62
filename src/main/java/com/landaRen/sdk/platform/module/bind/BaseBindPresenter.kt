/*
 * startBinding signs and sends the current guest's uid, the device id, the region and the temp
 * account's uid and token through the model's bind call. On success the temp account becomes
 * current and is saved, the guest record is deleted and the page closes. The bind and real-name
 * callbacks then fire when the new account has a mobile or identity card, and the success tips
 * follow. On error the temp account is cleared.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The presenter of a page that binds the current guest to an account: its model, and the bind of
 * the guest to the logged-in temp account, which then becomes the current one; the bind-success
 * tips follow.
 */
open class BaseBindPresenter<M : GuestBindPhoneModel>(currentInterfaceId: String, @JvmField val mModel: M) :
    BaseInterfacePresenter(currentInterfaceId) {

    /**
     * MDKConfig's temp account must be set before this is called, since its uid and token are read
     * without a null check.
     */
    fun startBinding() {
        val params = HashMap<String, Any?>()
        params["guest_id"] = MDKAccountManager.getCurrentAccount()?.uid
        params["device"] = MDKConfig.getInstance().gameConfig.deviceId
        params["aid"] = MDKConfig.getInstance().tempAccount.uid
        params["region"] = MDKConfig.getInstance().gameConfig.region
        params["token"] = MDKConfig.getInstance().tempAccount.token
        compositeSubscription.add(mModel.bind(HttpCompleteUtils.completeSign(params))
            .subscribe(object : ProgressSubscriber<Any>() {
                override fun call(data: Any) {
                    // The guest uid, aid and token are captured before temp2Current; after it,
                    // getCurrentAccount is read again for the bound account.
                    val guestUid = MDKAccountManager.getCurrentAccount()?.uid
                    val aid = MDKConfig.getInstance().tempAccount.uid
                    val token = MDKConfig.getInstance().tempAccount.token
                    MDKConfig.getInstance().temp2Current()
                    DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                    DBManager.getInstance().deleteGuest()
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    // Each callback gets aid, the temp account's uid. An empty or null mobile or
                    // identity card skips that callback.
                    if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.mobile)) {
                        InitManager.callBindCallback(aid)
                    }
                    if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.identityCard)) {
                        InitManager.callRealNameCallback(aid)
                    }
                    BindManager.getInstance().bindSuccessTips(
                        MDKAccountManager.getCurrentAccount()?.showName ?: "", guestUid, aid, token)
                }

                override fun getNoticeText(): String = MDKTools.getString("bind_request")

                override fun onError(e: Throwable?) {
                    // Cleared before the default error handling runs, so a failed bind leaves no
                    // temp account behind.
                    MDKConfig.getInstance().tempAccount = null
                    super.onError(e)
                }
            }))
    }
}
