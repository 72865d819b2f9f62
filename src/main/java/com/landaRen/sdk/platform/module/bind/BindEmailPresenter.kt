/*
 * Drives the email bind check along with its optional verification challenge. checkEmail validates
 * the input, packs any challenge results into an MMTEntity and asks BindEmailModel whether the
 * account can proceed. If the response sets mmtRequred, startMMT requests a challenge and passes
 * it to the activity's startMMT. Otherwise the bind continues through
 * BindManager.bindEmailSinglePwd. Both subscriptions are added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * <p>Description: [仅仅有一个密码绑定校验Presenter] </p>
 */
class BindEmailPresenter : BaseMvpPresenter<BindEmailActivity, BindEmailModel> {
    constructor(activity: BindEmailActivity) : super(activity, BindEmailModel())

    /**
     * The default nulls let a first call pass only the email. Any verification field that is null
     * or empty is simply not copied into the MMTEntity.
     */
    fun checkEmail(
        email : String?,
        key : String? = null,
        geetestChallenge : String?= null,
        geetestValidate : String?= null,
        geetestSeccode : String?= null,
        aliData : String?= null,
    ){
        // When the presenter's runtimeDirector redirects index 0, all six arguments are handed
        // over and none of the local checks run.
        if (runtimeDirector?.isRedirect(0) == true){
            runtimeDirector?.invocationDispatch(0,this, arrayOf(email,key,geetestChallenge,geetestValidate,geetestSeccode,aliData))
            return
        }
        // A null or empty email stops here with a toast and no request, which guarantees email is
        // non-null at the email!! below.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        val entity = MMTEntity()
        if (!TextUtils.isEmpty(key)) {
            entity.setKey(key!!)
        }
        // Only the challenge value is tested. If it is non-empty, validate and seccode must also
        // be non-null, or the !! throws NullPointerException.
        if (!TextUtils.isEmpty(geetestChallenge)) {
            entity.setGeetestChallenge(geetestChallenge!!)
            entity.setGeetestValidate(geetestValidate!!)
            entity.setGeetestSeccode(geetestSeccode!!)
        }
        if (!TextUtils.isEmpty(aliData)){
            entity.setAliData(aliData!!)
        }
        /**
         * 这里需要进行校验
         */
        val subscribe =
            mModel.checkAccount(email!!, MDKConfig.getInstance().gameConfig.deviceId, entity)
                .subscribe(
                    object :
                        ProgressSubscriber<CheckAccountEntity>() {
                        @JvmField
                        var runtimeDirector: RuntimeDirector? = null

                        // The progress text is shown while the check runs. Redirection here is
                        // decided by this subscriber's own runtimeDirector field, not the
                        // presenter's.
                        override val noticeText: String
                            get() =(if (runtimeDirector?.isRedirect(
                                    1
                                ) == true
                            ) runtimeDirector?.invocationDispatch(
                                1,
                                this as Any?,
                                emptyArray()
                            ) else MDKTools.getString(
                                "phone_message_request"
                            )) as String

                        override fun call(checkAccountEntity: CheckAccountEntity) {


                            if (runtimeDirector?.isRedirect(
                                    0
                                ) == true
                            ) {

                                runtimeDirector?.invocationDispatch(
                                    0,
                                    this,
                                    arrayOf<Any>(
                                        checkAccountEntity
                                    )
                                )

                                return
                            }
                            // When a challenge is required, the bind is not attempted on this
                            // pass; only startMMT runs.
                            if (checkAccountEntity.mmtRequred){
                                startMMT()
                                return
                            }else{
                               // email is the captured checkEmail parameter, already known to be
                               // non-empty; the response's exist flag goes along with it.
                               BindManager.getInstance().bindEmailSinglePwd(email,checkAccountEntity.exist)
                            }

                        }
                    }
                )
        // The check subscription joins compositeSubscription, alongside the one that startMMT
        // adds.
        compositeSubscription.add(subscribe)
    }

    /**
     * 建立验证码
     */
    fun startMMT() {
        // Redirect index 1 takes no arguments and skips the challenge request entirely.
        if (runtimeDirector?.isRedirect(1) == true){
            runtimeDirector?.invocationDispatch(1,this,emptyArray<Any>())
            return
        }
        val subscribe = mModel.createMMT("2")
            .subscribe(
                object : ProgressSubscriber<CreateMMTEntity?>() {
                    @JvmField
                    var runtimeDirector: RuntimeDirector? = null

                    override val noticeText: String
                        get() = (if (runtimeDirector?.isRedirect(
                                1
                            ) == true
                        ) runtimeDirector?.invocationDispatch(
                            1,
                            this as Any?,
                            emptyArray()
                        ) else MDKTools.getString(
                            "phone_message_request"
                        )) as String


                    override fun call(entity: CreateMMTEntity?) {
                        if (runtimeDirector?.isRedirect(
                                0
                            ) == true
                        ) {

                            runtimeDirector?.invocationDispatch(0, this, arrayOf<Any?>(entity))
                            return
                        }
                        // A null response ends the flow silently, with no toast and no call to the
                        // activity.
                        if (entity == null) return
                        // isGee selects the branch: the first branch passes 1 with the toGeeJson
                        // payload, the other passes 2, a null second argument and the aliScene
                        // string.
                        if (entity.isGee) {//直接拉gee
                            mActivity.startMMT(1, entity.toGeeJson())
                        } else {
                            // If mmtData is null, ?. yields null and the !! throws, as it also
                            // does when aliScene itself is null.
                            mActivity.startMMT(2, null, entity.mmtData?.aliScene!!)
                        }
                    }
                }
            )
        compositeSubscription.add(subscribe)
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

}
