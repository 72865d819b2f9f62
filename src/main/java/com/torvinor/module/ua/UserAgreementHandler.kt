/*
 * Decides whether to open the user agreement page, sometimes together with a marketing agreement,
 * and then records whether the user accepted or refused. The entry points showUserAgreement,
 * showUserAgreementWithParams and showWithToken read a cached UserAgreementCacheEntity from the
 * repository. Each one either opens a page through ProtocolManager or OverseaProtocolManager or
 * calls onSkip, and then asks the server whether the protocol version changed, writing the merged
 * result back to the cache. The cache's needShow field is the shared state: -1 means skip, while
 * any other value or a missing entry means show; onAccept writes -1 and onRefuse writes 1. Every
 * onSkip call is paired with CallbackManager.clearCallback.
 */
package com.torvinor.module.ua

import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.UserAgreementEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.module.ua.data.source.remote.UAServerApi
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.Utility
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MessageUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.utils.JSONHelper
import org.json.JSONObject

/**
 * Callers reach the shared instance through the companion's instance field, which HandlerHolder
 * creates.
 */
class UserAgreementHandler {

    /**
     * 用户协议控制开关，默认关闭，等待打开
     *
     */
    private var internalUaEnable = false

    /**
     * 获取协议是否需要更新，并缓存
     *
     * @param cacheEntity 已缓存的协议信息
     *
     */
    private fun compareProtocol(
        cacheEntity: UserAgreementCacheEntity?,
        isShow: Boolean,
        modifiedCallback: (UserAgreementCacheEntity) -> Unit
    ) {

        // The cached major and minimum are sent to the server, with zeros when nothing is cached
        // yet.
        UAServerApi.compareProtocolVersion(
            cacheEntity?.major ?: 0,
            cacheEntity?.minimum ?: 0,
            object : ComboResponseCallback<UserAgreementInfoEntity>() {

                override fun onSuccess(info: UserAgreementInfoEntity?) {
                    // A null answer leaves the cache untouched and never calls modifiedCallback.
                    if (info == null) return

                    // With no cache, a fresh entity is filled in, so the first server answer still
                    // gets stored.
                    val entity = cacheEntity ?: UserAgreementCacheEntity()

                    // Only answers marked modified reach modifiedCallback, so an unchanged
                    // protocol saves nothing.
                    if (info.modified) {
                        /**
                         * 发现协议有更新的时候，如果需要显示则设置为1
                         *
                         */
                        if (!isShow) {
                            // needShow is only recomputed when the page was not shown this time. A
                            // major increase, for example cached 2 to server 3, gives needShow 1
                            // and isUpdate true, so the page shows on the next call. A change in
                            // minimum only, for example 2.1 to 2.2, gives -1 and the page stays
                            // hidden. When the page was shown, the caller's callback merges
                            // needShow instead.
                            entity.apply {
                                val isUpdate = info.userAgreement.major - this.major > 0
                                this.needShow = if (isUpdate) 1 else -1
                                this.isUpdate = isUpdate
                            }
                        }

                        // The versions are overwritten on every modified answer, so the next
                        // comparison starts from the server's version.
                        entity.apply {
                            this.major = info.userAgreement.major
                            this.minimum = info.userAgreement.minimum
                        }
                        modifiedCallback.invoke(entity)
                    }
                }

                override fun onFailure(code: Int, t: Throwable) {

                }
            })
    }

    /**
     * 获取营销协议
     *
     * @param info
     *
     */
    private fun getMarketingAgreement(info: MarketingAgreementInfoEntity): MarketingAgreementEntity? =
        if (!info.marketingAgreementEntities.isNullOrEmpty() && info.marketingAgreementEntities!![0] != null) info.marketingAgreementEntities!![0] else null

    /**
     * 获取免登录和营销协议
     *
     * @param uid
     * @param token
     * @param countryCode
     * @param isGuest
     * @param needShowUserAgreement
     * @param cacheEntity
     * @param callback
     *
     */
    private fun getMarketingAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?,
        isGuest: Boolean,
        needShowUserAgreement: Boolean,
        cacheEntity: UserAgreementCacheEntity?,
        callback: IUAModule.IUACallback
    ) {
        // A null uid, token or country code is sent as an empty string.
        UAServerApi.getAgreementInfo(
            uid ?: "",
            token ?: "",
            countryCode ?: "",
            object :
                ComboResponseCallback<MarketingAgreementInfoEntity>() {

                var showMarketingAgreement = false

                override fun onSuccess(entity: MarketingAgreementInfoEntity?) {
                    if (entity == null) return

                    showMarketingAgreement = needShowMarketingAgreement(entity)

                    val marketingAgreement = getMarketingAgreement(entity)
                    // The combined page opens if the marketing agreement is new or updated, or if
                    // the user agreement is due. The first marketing entry is passed along in both
                    // cases, even when only the user agreement is due.
                    if (showMarketingAgreement || needShowUserAgreement) {
                        openPageUserAndMarketingAgreement(
                            uid,
                            token,
                            needShowUserAgreement,
                            cacheEntity,
                            marketingAgreement,
                            callback
                        )
                    } else {
                        CallbackManager.clearCallback()
                        val message = MessageUtils.makeMessage(
                            module = "Not show user agreement with token",
                            description = "No update"
                        )
                        callback.onSkip(message)
                    }
                }

                override fun onFailure(code: Int, t: Throwable) {
                    // On failure, only guests with a pending user agreement still get the page,
                    // and it carries no marketing agreement. Every other caller is skipped.
                    if (isGuest && needShowUserAgreement) openPageUserAndMarketingAgreement(
                        uid,
                        token,
                        needShowUserAgreement,
                        cacheEntity,
                        null,
                        callback
                    ) else {
                        CallbackManager.clearCallback()
                        val message = MessageUtils.makeMessage(
                            module = "Not show user agreement with token",
                            description = "No update"
                        )
                        callback.onSkip(message)
                    }

                }
            })
    }

    /**
     * 获取数据仓库
     *
     * @return
     *
     */
    private val uaRepository: UARepository
        get() = ServiceLocator.provideUaRepository()

    /**
     * 是否展示营销协议
     *
     * @param info
     *
     */
    private fun needShowMarketingAgreement(info: MarketingAgreementInfoEntity) =
        if (!info.marketingAgreementEntities.isNullOrEmpty() && info.marketingAgreementEntities!![0] != null) {
            // Only these two reason values count. Any other reason, an empty list or a null first
            // entry yields false.
            info.marketingAgreementEntities!![0].reason == "AGREEMENT_UPDATE" ||
                    info.marketingAgreementEntities!![0].reason == "NEW_AGREEMENT"
        } else {
            false
        }

    /**
     * 打开免登陆协议页
     *
     * @param uid
     * @param token
     * @param cache
     *
     */
    private fun openPageUserAgreement(
        uid: String?,
        token: String?,
        cache: UserAgreementCacheEntity?,
        callback: IUAModule.IUACallback
    ) {
        // With no cache, isUpdate is false.
        val isUpdate = cache?.isUpdate ?: false
        ProtocolManager.showAgreement(uid, token, isUpdate)
        // onShown fires as soon as the display is requested, before the user accepts or refuses.
        callback.onShown()
    }

    /**
     * 打开免登录和营销协议页
     *
     * @param uid
     * @param token
     * @param needShowUserAgreement
     * @param agreement
     * @param marketingAgreementEntity
     * @param callback
     *
     */
    private fun openPageUserAndMarketingAgreement(
        uid: String?,
        token: String?,
        needShowUserAgreement: Boolean,
        agreement: UserAgreementCacheEntity?,
        marketingAgreementEntity: MarketingAgreementEntity?,
        callback: IUAModule.IUACallback
    ) {
        // isUpdate is dropped when only the marketing agreement is due, so a marketing-only
        // display is not flagged as a user agreement update.
        val isUpdate = (agreement?.isUpdate ?: false) && needShowUserAgreement
        // isFirstOpened is true only when no cache entry exists for this uid.
        val isFirstOpened = agreement == null
        OverseaProtocolManager.showAgreement(
            uid, token,
            isFirstOpened, isUpdate,
            marketingAgreementEntity
        )
        callback.onShown()
    }

    /**
     * 保存更新后的协议信息
     *
     */
    private fun saveUserAgreementCache(uid: String?, needShow: Int) {
        // A null or empty uid selects the single external cache, and any other uid selects its own
        // internal entry. A missing entry becomes a new entity, so only needShow is set on it.
        val agreement = if (uid.isNullOrEmpty()) {
            uaRepository.getExternalUserAgreementInfo()
        } else {
            uaRepository.getInternalUserAgreementInfo(uid)
        } ?: UserAgreementCacheEntity()
        agreement.needShow = needShow
        if (uid.isNullOrEmpty()) {
            uaRepository.saveExternalUserAgreementInfo(agreement)
        } else {
            uaRepository.saveInternalUserAgreementInfo(uid, agreement)
        }
    }

    /**
     * 展示对外用户协议
     *
     * @param callback
     *
     */
    private fun showExternalUserAgreement(callback: IUAModule.IUACallback) {
        val externalUserAgreementInfo = uaRepository.getExternalUserAgreementInfo()
        // Only a stored -1 suppresses the page. No cache, 1 or 0 all lead to showing it.
        val needShow = (externalUserAgreementInfo?.needShow ?: 1) != -1
        if (needShow) openPageUserAgreement(null, null, externalUserAgreementInfo, callback) else {
            CallbackManager.clearCallback()
            val message = MessageUtils.makeMessage(
                module = "Not show user agreement",
                description = "No update"
            )
            callback.onSkip(message)
        }
        // The version check runs after the show or skip decision, whichever branch was taken.
        compareProtocol(externalUserAgreementInfo, needShow) {
            // If the page was shown, the stored needShow is copied in first. Because the check is
            // asynchronous, an accept (-1) or refuse (1) saved in the meantime is then not
            // overwritten by the earlier value.
            if (needShow) uaRepository.getExternalUserAgreementInfo()?.let { stored -> it.needShow = stored.needShow }
            uaRepository.saveExternalUserAgreementInfo(it)
        }
    }

    /**
     * 展示用户和营销协议
     *
     * @param uid
     * @param token
     * @param countryCode
     * @param isGuest
     * @param callback
     * @param needShowUserAgreement
     * @param entity
     *
     */
    private fun showUserAndMarketingAgreement(
        uid: String?,
        token: String?,
        countryCode: String?,
        isGuest: Boolean,
        callback: IUAModule.IUACallback,
        needShowUserAgreement: Boolean,
        entity: UserAgreementCacheEntity?
    ) {
        // Guests may go on without a token or a country code. They are forwarded as empty strings
        // below.
        if (token.isNullOrEmpty() && !isGuest) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    module = "Not show user agreement with token",
                    description = "User token is null or empty"
                )
            )
            return
        }
        if (countryCode.isNullOrEmpty() && !isGuest) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    module = "Not show user agreement with token",
                    description = "Country code is null or empty"
                )
            )
            return
        }
        getMarketingAgreementInfo(
            uid,
            if (token.isNullOrEmpty()) "" else token,
            if (countryCode.isNullOrEmpty()) "" else countryCode,
            isGuest, needShowUserAgreement, entity, callback
        )
    }

    /**
     * 隐藏协议信息
     *
     */
    fun hide() {
        val intent = Intent()
        intent.action = "mihoyo_user_agreement_finish"
        // The broadcast carries only a fixed action, so hiding affects only receivers registered
        // for that action.
        ComboApplication.getContext().sendBroadcast(intent)
    }

    /**
     * 点击同意协议后的回调
     *
     * @param shouldOperate
     * @param uid
     * @param token
     * @param entity
     * @param marketingChecked
     *
     */
    fun onAccept(
        shouldOperate: Boolean,
        uid: String?,
        token: String?,
        entity: MarketingAgreementEntity?,
        marketingChecked: Boolean
    ) {
        // Writing -1 makes later calls skip the page until compareProtocol sees a major increase
        // and sets needShow back to 1.
        saveUserAgreementCache(uid, -1)
        // Listeners are invoked before the callback is cleared, so they fire once for this
        // acceptance.
        CallbackManager.callbackInvoke { it.onAccept() }
        CallbackManager.clearCallback()
        if (ConfigCenter.currentConfig().isOversea) {
            val jsonObject = JSONHelper.obj2JSONObject(lastUserAgreementProtocol)
            // The reporter gets true for acceptance. The marketing state is null when no marketing
            // entity was shown. The protocol JSON is the snapshot last saved by showWithToken.
            dataReporter?.let { it(true, getMarketingCheckState(entity, marketingChecked), jsonObject) }
        }
        // The server operation is sent only when the entity, uid and token are all present. The
        // checkbox decides between ACCEPT and DENY, and the outcome is only logged.
        if (shouldOperate && entity != null && uid != null && token != null) {
            val data = mapOf<String, String>(
                "agreement_id" to entity.agreementId.toString(),
                "agreement_version" to entity.agreementVersion.toString(),
                "operation" to if (marketingChecked) "ACCEPT" else "DENY",
                "token" to token,
                "uid" to uid
            )
            UAServerApi.operateAgreement(data, object : ComboResponseCallback<Any?>() {
                override fun onSuccess(result: Any?) {
                    ComboLog.d("Result of requesting api 'operateAgreement': $result")
                }

                override fun onFailure(code: Int, t: Throwable) {
                    ComboLog.d("Result of requesting api 'operateAgreement': $code")
                }
            })
        }
    }

    /**
     * 点击不同意协议后的回调
     *
     * @param uid
     * @param marketingCheckState
     */
    fun onRefuse(uid: String?, marketingCheckState: Boolean?) {
        // Writing 1 keeps the page due, so the next call shows it again.
        saveUserAgreementCache(uid, 1)
        CallbackManager.callbackInvoke { it.onRefuse() }
        CallbackManager.clearCallback()
        if (ConfigCenter.currentConfig().isOversea) {
            val jsonObject = JSONHelper.obj2JSONObject(lastUserAgreementProtocol)
            // The reporter gets false for refusal, and the marketing state is passed through
            // unchanged.
            dataReporter?.let { it(false, marketingCheckState, jsonObject) }
        }
    }

    /**
     * 用户协议模块开关
     *
     * @param enable
     */
    fun setEnable(enable: Boolean) {
        internalUaEnable = enable
    }

    /**
     * 设置环境
     *
     * @param env
     */
    fun setEnv(env: String?) {
        // An env that is not numeric is logged and ignored, so the previous environment stays in
        // force.
        if (!Utility.numberValid(env)) {
            ComboLog.d(
                MessageUtils.makeMessage(
                    module = "Setting environment from ua module failed",
                    description = "Env($env) is not string of a number"
                )
            )
            return
        }
        val e = env!!.toInt()
        UADomain.setEnv(e, SDKInfo.gameBiz())
        ConfigCenter.setEnv(e, SDKInfo.gameBiz())
        UAContext.env = e
        // The appId is looked up from the numeric env and the SDK's own gameBiz.
        UAContext.appId = SDKInfo.envInfoByEnvAndGameBiz(env.toInt(), SDKInfo.gameBiz()).appId.toString()
    }

    /**
     * 设置语言
     *
     * @param language
     */
    fun setLanguage(language: String?) {
        if (language.isNullOrEmpty()) {
            ComboLog.d(
                MessageUtils.makeMessage(
                    module = "Setting language from ua module failed",
                    description = "Language is null or empty"
                )
            )
            return
        }
        UAContext.language = language
    }

    /**
     * 展示协议
     *
     * @param callback
     */
    fun showUserAgreement(callback: IUAModule.IUACallback) {
        // Uses the external cache, since no uid is known here.
        showExternalUserAgreement(callback)
    }

    /**
     * 传参展示协议，参数为含 env、language、game_biz 的 JSON 字符串
     *
     * @param param
     * @param callback
     */
    fun showUserAgreementWithParams(param: String?, callback: IUAModule.IUACallback) {
        try {
            // A null param, a missing env or language, or an empty value throws, and the catch
            // below turns that into a skip. game_biz is optional.
            val jsonObject = JSONObject(requireNotNull(param))
            val env = jsonObject.getString("env")
            val language = jsonObject.getString("language")
            val gameBiz = jsonObject.optString("game_biz")
            require(!env.isNullOrEmpty())
            require(!language.isNullOrEmpty())
            // If env is not numeric, setEnv only logs, but env.toInt() below then throws, so the
            // request still ends in the catch.
            setEnv(env)
            setLanguage(language)
            val envInfo = SDKInfo.envInfoByEnvAndGameBiz(env.toInt(), gameBiz)
            // This replaces the appId that setEnv derived, using the game_biz from the parameters.
            UAContext.appId = envInfo.appId.toString()
            showExternalUserAgreement(callback)
        } catch (e: Exception) {
            val message = MessageUtils.makeMessage(
                module = "Not show user agreement with parameters",
                description = "An error occurred",
                exp = e
            )
            ComboLog.d(message, e)
            callback.onSkip(message)
            CallbackManager.clearCallback()
        }
    }

    /**
     * 携带 Token 展示协议
     *
     * @param params
     * @param callback
     */
    fun showWithToken(params: String?, callback: IUAModule.IUACallback) {
        if (TextUtils.isEmpty(params)) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    module = "Not show user agreement with token",
                    description = "Empty params"
                )
            )
            return
        }
        // Unparseable params become an empty map, so the missing uid is caught by the check below.
        val paramsEntity = GsonUtils.toMaps<Any?>(params) ?: emptyMap()
        val uid = paramsEntity["uid"] as String?
        val token = paramsEntity["token"] as String?
        if (uid.isNullOrEmpty()) {
            CallbackManager.clearCallback()
            callback.onSkip(
                MessageUtils.makeMessage(
                    module = "Not show user agreement with token",
                    description = "User Id is null or empty"
                )
            )
            return
        }

        val internalUserAgreementInfo = uaRepository.getInternalUserAgreementInfo(uid)

        // The snapshot used by onAccept and onRefuse reporting is refreshed only when a cache
        // entry exists for this uid. Otherwise the previous snapshot remains.
        internalUserAgreementInfo?.let {
            val entity = UserAgreementEntity()
            entity.appid = UAContext.appId.toLongOrNull() ?: 0
            entity.language = UAContext.language
            entity.major = it.major
            lastUserAgreementProtocol = entity
            ComboLog.i("save lastUserAgreementProtocol: $lastUserAgreementProtocol")
        }

        val needShow = (internalUserAgreementInfo?.needShow ?: 1) != -1
        // There are three outcomes. Enabled and not oversea goes to the single-agreement page.
        // Disabled skips. Enabled and oversea goes to the marketing flow, which makes its own
        // request.
        if (internalUaEnable && !ConfigCenter.currentConfig().isOversea) {
            if (needShow) {
                openPageUserAgreement(uid, token, internalUserAgreementInfo, callback)
            } else {
                CallbackManager.clearCallback()
                callback.onSkip("not show user agreement | not updated")
            }
        } else {
            if (!internalUaEnable) {
                CallbackManager.clearCallback()
                callback.onSkip(
                    MessageUtils.makeMessage(
                        module = "Not show user agreement with token",
                        description = "Internal user agreement is disabled"
                    )
                )
            } else {
                // isGuest is true only when the guest value is the boolean true. A missing or
                // false value counts as a signed-in user.
                val isGuest = (paramsEntity["guest"] as Boolean?) == true
                val countryCode = paramsEntity["country_code"] as String?
                showUserAndMarketingAgreement(
                    uid, token, countryCode, isGuest, callback, needShow, internalUserAgreementInfo
                )
            }
        }
        // This has the same merge rule as the external path, but it is keyed by uid.
        compareProtocol(internalUserAgreementInfo, needShow) {
            if (needShow) uaRepository.getInternalUserAgreementInfo(uid)?.let { stored -> it.needShow = stored.needShow }
            uaRepository.saveInternalUserAgreementInfo(uid, it)
        }
    }

    object HandlerHolder {

        val holder = UserAgreementHandler()

    }

    companion object {
        /**
         * The snapshot is kept in the companion, so it is shared across instances and written only
         * by showWithToken.
         */
        private var lastUserAgreementProtocol = UserAgreementEntity()

        var instance: UserAgreementHandler = HandlerHolder.holder

        /**
         * The reporter's arguments are the accepted flag, the marketing check state and the
         * protocol snapshot as JSON. With no reporter set, nothing is reported.
         */
        var dataReporter: ((Boolean?, Boolean?, Any?) -> Unit)? = null

        /**
         * Returns null when no marketing entity was shown, so reports can tell "not offered" apart
         * from "unchecked".
         */
        fun getMarketingCheckState(entity: MarketingAgreementEntity?, isChecked: Boolean) =
            if (entity == null) null else isChecked
    }
}
