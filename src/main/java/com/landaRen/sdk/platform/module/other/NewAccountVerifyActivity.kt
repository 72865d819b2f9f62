/*
 * Runs the new-device check page in one of two modes, bind (1) or safety (2). The mode, the phone
 * and the login entity come from the launching intent. The init block builds AccountVerifyLayout
 * and wires its switch control so that LoginManager.startLoginVerify relaunches the check in the
 * other mode. When the check passes, verifySuccess either carries on the login chain (real-name,
 * real-person or loginResult) or, when a back_model extra is given, goes back to that page.
 * getBackModel and getBackData decide where back navigation lands and what it carries.
 */
package com.landaRen.sdk.platform.module.other

import android.content.Intent
import android.text.TextUtils

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker

/**
 * The new-device check page ("Login.NewDeviceVerify"), hosted by SdkActivity: its layout's buttons
 * reach NewAccountVerifyPresenter through the elements LoginManager.startLoginVerify registers.
 */
class NewAccountVerifyActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.NewDeviceVerify", sdkActivity, intent) {

    /**
     * The page's mode, TYPE_BIND or TYPE_SAFETY; init replaces this default with the
     * account_verify_type extra, and the value then drives theOtherType and both back methods.
     */
    var type = TYPE_BIND

    var isBind = true
    var isSafety = false
    var phone = ""
    val entity: PhoneLoginEntity

    var mLayout: AccountVerifyLayout?
    var verifySuccess = false
    /**
     * The page to return to; when it is empty, this check ends the login itself in verifySuccess
     * instead of going back.
     */
    private val backModel: String = intent.getStringExtra("back_model") ?: ""
    private fun isLeftBtn(type: Int, isBind: Boolean, isSafety: Boolean): Boolean {
        return false
    }

    /**
     * Flips the mode for the switch control: type 1 gives 2, and type 2 or any other value gives
     * TYPE_BIND.
     */
    private val theOtherType: Int
        get() = if (type == TYPE_BIND) {
            TYPE_SAFETY
        } else TYPE_BIND

    /**
     * In safety mode on a bind flow, back reopens this same page in bind mode: a fresh intent
     * copies backIntent's extras, then sets the mode to TYPE_BIND and keeps bind, safety, phone
     * and back_model. Example: type 2 with isBind true makes getBackModel name this class, and the
     * extras carry account_verify_type 1.
     */
    override fun getBackData(): Intent? {
        if (type == TYPE_SAFETY && isBind) {
            val intent = Intent()
            backIntent?.let {
                intent.putExtras(it)
            }
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.putExtra("account_verify_type", TYPE_BIND)
            intent.putExtra("bind", isBind)
            intent.putExtra("safety", isSafety)
            intent.putExtra("phone", phone)
            return intent
        }
        // Every other case hands back backIntent, tagged as coming from this check and saying
        // whether the code was accepted; with no backIntent the result is null.
        backIntent?.putExtra("from_model", "account_verify")
        backIntent?.putExtra("verify_success", verifySuccess)
        return backIntent
    }

    /**
     * Bind mode, and safety mode outside a bind flow, go to back_model, falling back to the
     * account login page when it is empty; safety mode in a bind flow names this page, which
     * matches getBackData.
     */
    override fun getBackModel(): String {
        return if (type == TYPE_BIND) {
            if (!TextUtils.isEmpty(backModel)) {
                backModel
            } else "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
        } else {
            if (isBind) {
                this.javaClass.name
            } else if (!TextUtils.isEmpty(backModel)) {
                backModel
            } else "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
        }
    }

    fun getCodeSuccess() {
        mLayout?.startTime()
    }

    fun verifySuccess() {
        verifySuccess = true
        // With no back_model this check is the last step of a login, so the host closes and the
        // remaining checks are tried in order: real-name bind first, then real-name change, then
        // real-person, and otherwise the result goes to the game.
        if (TextUtils.isEmpty(backModel)) {
            sdkActivity.finish()
            // The entity takes the current account's token, which the presenter's save sets before
            // calling this, so later checks use the granted token; it is empty when no account is
            // current.
            entity.account.token = MDKAccountManager.getCurrentAccount()?.token ?: ""
            if (entity.needBindRealName()) {
                RealNameManager.getInstance().open(1)
            } else if (entity.needModifyRealName()) {
                ModifyRealNameActivity.navigate(entity)
            } else if (entity.needRealPerson()) {
                RealPersonManager.open(entity)
            } else {
                LoginManager.getInstance()
                    .loginResult(MDKAccountManager.getCurrentAccount()?.uid, MDKAccountManager.getCurrentAccount()?.token, false)
            }
        } else {
            // With a back_model the host goes back through onCodeBackPressed instead of finishing
            // the login.
            mSdkActivity.onCodeBackPressed()
        }
    }

    init {
        // Each extra must be present with the given type, or the non-null cast throws while the
        // page is being built.
        type = getIntentExtras(Int::class.java, "account_verify_type") as Int
        isBind = getIntentExtras(Boolean::class.java, "bind") as Boolean
        isSafety = getIntentExtras(Boolean::class.java, "safety") as Boolean
        phone = getIntentExtras(String::class.java, "phone") as String
        mLayout = AccountVerifyLayout(sdkActivity, type, phone, isLeftBtn(type, isBind, isSafety))
        entity = getIntentExtras(PhoneLoginEntity::class.java, "KEY_ENTITY") as PhoneLoginEntity
        MDKInternalTracker.traceVerify(
            1,
            9
        )
        // The switch control reopens the check in the other mode with the same phone, flags and
        // entity, and keeps back_model on the intent so the new page returns to the same place.
        mLayout?.switchListener = {
            if (!TextUtils.isEmpty(backModel)) {
                this.intent.putExtra("back_model", backModel)
            }
            LoginManager.getInstance().startLoginVerify(
                sdkActivity, phone,
                theOtherType, isBind, isSafety, this.intent, entity
            )
        }
        sdkActivity.setContentView(mLayout)
    }

    companion object {
        const val TYPE_BIND = 1
        const val TYPE_SAFETY = 2
    }
}
