/*
 * Persists user agreement entries as JSON strings in the preferences file named by
 * NAME_CACHE_FILE, with one key per entry. The external entry uses the fixed suffix
 * launch_key_default and internal entries use the user id. Both suffixes sit behind prefixKey, so
 * stored values are kept apart by UAContext.env and UAContext.language. The four public methods
 * route to saveProtocol and getProtocol, which serialise and parse through GsonUtils. Each method
 * first checks the m__m director using its own index.
 */
package com.torvinor.module.ua.data.source.local

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.source.UALocalDataSource
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object UALocalDataSourceImpl : UALocalDataSource {

    override fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity) {
        // Indices here are numbered per object and differ from DefaultUARepository's: getExternal
        // 0, saveExternal 1, getInternal 2, saveInternal 3, prefixKey 4, getProtocol 5,
        // saveProtocol 6.
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
            saveProtocol("launch_key_default", entity)
        } else {
            runtimeDirector.invocationDispatch(1, this, arrayOf(entity))
        }
    }

    override fun saveInternalUserAgreementInfo(
        userId: String,
        entity: UserAgreementCacheEntity
    ) {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(3)) {
            // The user id is appended to the prefix unchanged, so each distinct id gets its own
            // stored entry.
            saveProtocol(userId, entity)
        } else {
            runtimeDirector.invocationDispatch(3, this, arrayOf(userId, entity))
        }
    }

    override fun getExternalUserAgreementInfo(): UserAgreementCacheEntity? {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(0)) {
            return getProtocol("launch_key_default")
        } else {
            return runtimeDirector.invocationDispatch(0, this, EmptyArgs.EMPTY) as UserAgreementCacheEntity?
        }
    }

    override fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity? {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(2)) {
            return getProtocol(userId)
        } else {
            return runtimeDirector.invocationDispatch(2, this, arrayOf(userId)) as UserAgreementCacheEntity?
        }
    }

    /**
     * 用户协议缓存key前缀
     */
    private fun prefixKey(): String {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(4)) {
            // The prefix is recomputed on every call, so if env renders as prod and language as
            // en, the external entry lives under protocol_prod_en_launch_key_default. After either
            // value changes, reads use a different key and return null until that entry is saved
            // again.
            return "protocol_" + UAContext.env + "_" + UAContext.language + "_"
        } else {
            return runtimeDirector.invocationDispatch(4, this, EmptyArgs.EMPTY) as String
        }
    }

    private fun saveProtocol(key: String, userAgreement: UserAgreementCacheEntity) {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(6)) {
            ComboLog.d(userAgreement.toString())
            val gson = GsonUtils.toString(userAgreement)
            // A null or empty serialisation result is skipped, which leaves any earlier value
            // under the key in place rather than clearing it.
            if (!gson.isNullOrEmpty()) {
                PreferenceTools.saveString(
                    ComboApplication.getContext(),
                    NAME_CACHE_FILE,
                    prefixKey() + key,
                    gson
                )
            }
        } else {
            runtimeDirector.invocationDispatch(6, this, arrayOf(key, userAgreement))
        }
    }

    private fun getProtocol(key: String): UserAgreementCacheEntity? {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect(5)) {
            val cache = PreferenceTools.getString(
                ComboApplication.getContext(),
                NAME_CACHE_FILE,
                prefixKey() + key
            )
            ComboLog.d("Cache of protocol: $cache")
            // A missing or empty stored string yields null without calling the parser; only
            // non-empty text reaches GsonUtils.toBean.
            return if (cache.isNullOrEmpty()) {
                null
            } else {
                GsonUtils.toBean(cache, UserAgreementCacheEntity::class.java)
            }
        } else {
            return runtimeDirector.invocationDispatch(5, this, arrayOf(key)) as UserAgreementCacheEntity?
        }
    }

    /**
     * Name of the preferences file that saveProtocol and getProtocol share; changing it makes
     * entries stored under the old name unreachable.
     */
    const val NAME_CACHE_FILE = "user_agreement"

    // runtime
    @JvmField
    var m__m: RuntimeDirector? = null


}
