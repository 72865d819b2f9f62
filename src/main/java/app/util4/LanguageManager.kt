/*
 * Resolves, stores and exposes the app's language code, and reads game texts in that language.
 * getLanguageCode starts from the code stored in shared preferences. If none is stored, it maps
 * the system locale through getStandardLanguageCode. It then checks the result against
 * getLanguageList and getDefaultLanguageList and a cloud shield switch, and saves it.
 * initMultiLanguage passes the result to LocaleManager, which the text getters read from. The code
 * maps and lists come from Box remote values, with built-in JSON as fallback.
 */
package app.util4

import android.app.Application
import android.content.Context
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.config3.AppConfig
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.log.Logger
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.util.ArrayList
import java.util.Locale

object LanguageManager {
    /**
     * While null, every method runs its local body; when set and isRedirect is true for a method's
     * index, invocationDispatch handles the call instead.
     */
    @JvmField
    var runtimeDirector: RuntimeDirector? = null


    /**
     * Example: nothing stored and getStandardLanguageCode turns the system code into "ja-JP". The
     * code must then be a key in getLanguageList, its lowercase "ja-jp" must be in
     * getDefaultLanguageList, and the feature must not be shielded. Otherwise it becomes "en-US"
     * or "zh-CN".
     */
    fun getLanguageCode(context: Context): String {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 0)) {
            return director.invocationDispatch(
                "-38669887",
                0,
                this,
                context
            ) as String
        }

        // 本地保存的语言code
        var localLanguageCode: String? = SPUtils.getSharedPreferences()
            .getString("key_app_local_language_code", "")
        Logger.debug("""getLanguageCode : localLanguageCode = $localLanguageCode""")
        try {
            // 系统的语言code
            val systemLanguageCode = DeviceInfo4.getLocaleString(context)
            Logger.debug("""getLanguageCode : systemLanguageCode = $systemLanguageCode""")
            WalletDataCenter.deviceId = systemLanguageCode
            /* 如果本地没有保存语言code */
            if (localLanguageCode.isNullOrEmpty()) {
                // 尝试转成标准语言的code
                localLanguageCode = getStandardLanguageCode(systemLanguageCode)
                // When the system code has no standard form, the raw system code is kept and still
                // faces the support checks below.
                if (localLanguageCode.isNullOrEmpty()) {
                    localLanguageCode = systemLanguageCode
                }
                Logger.debug("""getLanguageCode : localLanguageCode to system code = $localLanguageCode""")
            }
            /* 不支持多语言或地区被屏蔽时，海外版本切换成英语，其他版本切换成中文 */
            if (!isMultiLanguageSupport(localLanguageCode)
                || !isLocalLanguageSupported(localLanguageCode)
                || CloudConfig.isFunctionShielded(context, "cg.key_function_language_setting")
            ) {
                // All three checks also apply to a code that was already stored, so a stored code
                // that is no longer supported is replaced here.
                localLanguageCode = if (AppConfig.isOversea) "en-US" else "zh-CN"
            }
        } catch (exception: Exception) {
            // 出现异常时，海外版本切换成英语，其他版本切换成中文
            localLanguageCode = if (AppConfig.isOversea) "en-US" else "zh-CN"
        }
        // Saved on every call, so the fallback or converted code becomes the stored code that
        // getSpLanguageCode and later calls read.
        saveLanguageCode(localLanguageCode ?: "")
        return localLanguageCode ?: ""
    }

    /**
     * Reads the stored code as is, without resolving or validating it; before any save it returns
     * the empty default.
     */
    fun getSpLanguageCode(excludeCountry: Boolean = false): String {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 1)) {
            return director.invocationDispatch(
                "-38669887",
                1,
                this,
                excludeCountry
            ) as String
        }

        val defaultValue = "" // 默认值
        val languageCode = SPUtils.getSharedPreferences()
            .getString("key_app_local_language_code", defaultValue) ?: defaultValue
        if (excludeCountry) {
            try {
                // 截取 "-" 之前的部分，如 "en-US" 取 "en"
                if (languageCode.indexOf("-") != -1) {
                    // Keeps the text before the first "-", so "zh-CN" becomes "zh"; a code without
                    // "-" is returned whole.
                    val subLanguageCode = languageCode.substring(0..languageCode.indexOf("-") - 1)
                    Logger.debug("""getSpLanguageCode : subLanguageCode = $subLanguageCode""")
                    return subLanguageCode
                }
            } catch (exception: Exception) {
                // 截取失败时返回完整的语言code
            }
        }
        return languageCode
    }

    fun initMultiLanguage(app: Application) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 8)) {
            director.invocationDispatch(
                "-38669887",
                8,
                this,
                app
            )
            return
        }

        // 设置默认语言和偏好语言
        val code = getLanguageCode(app)
        Logger.debug("""initMultiLanguage : localLanguageCode = $code""")
        // getGameCoinName and getGameName read their texts through LocaleManager, which this call
        // sets up with the resolved code.
        LocaleManager.init(app, code)
    }

    /**
     * 保存语言Code
     */
    fun saveLanguageCode(localLanguageCode: String) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 7)) {
            director.invocationDispatch(
                "-38669887",
                7,
                this,
                localLanguageCode
            )
            return
        }

        // Overwrites any earlier value under the same key read by getLanguageCode and
        // getSpLanguageCode.
        SPUtils.getSharedPreferences()
            .putString("key_app_local_language_code", localLanguageCode)
    }

    fun getGameCoinName(): String {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 9)) {
            return director.invocationDispatch(
                "-38669887",
                9,
                this,
                *EmptyArgs.EMPTY
            ) as String
        }

        // Picks the overseas or domestic text key by AppConfig.isOversea; the text itself comes
        // from LocaleManager.
        return if (AppConfig.isOversea) {
            LocaleManager.getText("game_coin_global")
        } else {
            LocaleManager.getText("game_coin_cn")
        }
    }

    fun getGameName(): String {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 10)) {
            return director.invocationDispatch(
                "-38669887",
                10,
                this,
                *EmptyArgs.EMPTY
            ) as String
        }

        return if (AppConfig.isOversea) {
            LocaleManager.getText("game_name_global")
        } else {
            LocaleManager.getText("game_name_cn")
        }
    }

    /**
     * 遍历本地支持多语言地区语言code，判断是否支持当前语言code
     *
     * @param languageCode 当前语言Code
     * @param localMultiLanguageList 本地支持多语言语言code
     */
    fun isLocalLanguageSupported(
        languageCode: String?,
        localMultiLanguageList: List<String>? = getDefaultLanguageList()
    ): Boolean {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 5)) {
            return director.invocationDispatch(
                "-38669887",
                5,
                this,
                languageCode,
                localMultiLanguageList
            ) as Boolean
        }

        // 遍历本地支持多语言地区语言code
        localMultiLanguageList?.let {
            // Matching is on the lowercased code, so "zh-CN" is found in a list holding "zh-cn"; a
            // null code is searched as an empty string, and a null list gives false.
            return it.contains(languageCode?.lowercase(Locale.getDefault()) ?: "")
        }
        return false
    }

    /**
     * 遍历数组，判断是否支持当前语言code
     *
     * @param languageCode 当前语言Code
     * @param list 多语言语言map
     */
    fun isMultiLanguageSupport(
        languageCode: String?,
        list: List<Map<String, String>> = getLanguageList()
    ): Boolean {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 4)) {
            return director.invocationDispatch(
                "-38669887",
                4,
                this,
                languageCode,
                list
            ) as Boolean
        }

        Logger.debug("""isMultiLanguageSupport : languageCode = $languageCode, LanguageList = $list """)
        // Checks keys of every map; a null code skips each entry, so the result is false.
        list.forEach { map ->
            languageCode ?: return@forEach
            Logger.debug("containsKey begin")
            // Unlike isLocalLanguageSupported, this match is case sensitive: "zh-CN" matches the
            // key "zh-CN" but "zh-cn" does not.
            if (map.containsKey(languageCode)) {
                Logger.debug("""containsKey : key = $languageCode""")
                return true
            }
        }

        return false
    }

    /**
     * 将语言code转换为标准语言code
     *
     * @return 标准语言code，找不到时为 null
     */
    fun getStandardLanguageCode(languageCode: String?): String? {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 2)) {
            return director.invocationDispatch(
                "-38669887",
                2,
                this,
                languageCode
            ) as String?
        }

        var resultLanguageCode: String? = null
        try {
            // The remote "language_system_code" value overrides this built-in JSON, which maps
            // system codes to standard ones.
            val languageSystemCodeMap = JsonUtils.fromJsonMap<String>(
                Box.getRawString(
                    "language_system_code",
                    "{\"zh\":\"zh-CN\",\"zh-cn\":\"zh-CN\",\"zh-tw\":\"zh-TW\",\"zh-TW\":\"zh-TW\",\"en\":\"en-US\",\"ja\":\"ja-JP\",\"ko\":\"ko-KR\",\"es\":\"es-ES\",\"fr\":\"fr-FR\",\"id\":\"id-ID\",\"in\":\"id-ID\",\"pt\":\"pt-PT\",\"ru\":\"ru-RU\",\"th\":\"th-TH\",\"vi\":\"vi-VN\",\"de\":\"de-DE\",\"tr\":\"tr-TR\",\"it\":\"it-IT\"}"
                )
            )
            Logger.debug("""Box language_system_code = ${Box.getRawString("language_system_code", "")}""")
            Logger.debug("""getLanguageStandardCode : languageSystemCodeMap = $languageSystemCodeMap""")
            languageSystemCodeMap?.let {
                // 判断 languageCode 是否匹配任意key
                if (it.containsKey(languageCode)) {
                    resultLanguageCode = it[languageCode]
                } else if (languageCode == null || languageCode.indexOf("-") != -1) {
                    // 取 "-" 之前的部分再匹配
                    val subLanguageCode = languageCode?.substring(0..languageCode.indexOf("-") - 1) ?: ""
                    Logger.debug("""getLanguageStandardCode : subLanguageCode = $subLanguageCode""")
                    // Second try on the part before "-": "zh-HK" is not a key, so "zh" is looked
                    // up and gives "zh-CN"; a null code becomes an empty string here.
                    if (it.containsKey(subLanguageCode)) {
                        resultLanguageCode = it[subLanguageCode]
                    }
                }
            }
        } catch (exception: Exception) {
            // A parse or lookup failure is only logged, so the result stays null.
            Logger.debug("""getLanguageStandardCode exception: ${exception.message}""")
        }
        Logger.debug("""getLanguageStandardCode : resultLanguageCode to system code = $resultLanguageCode""")
        // Null means no mapping, and getLanguageCode then falls back to the raw system code.
        return resultLanguageCode
    }

    /**
     * 获取多语言列表code
     *
     * @return 多语言列表code
     */
    fun getLanguageList(): List<Map<String, String>> {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 3)) {
            @Suppress("UNCHECKED_CAST")
            return director.invocationDispatch(
                "-38669887",
                3,
                this,
                *EmptyArgs.EMPTY
            ) as List<Map<String, String>>
        }

        // Builds a default JSON array from getDefaultLanguageList and passes it as the fallback
        // for the remote "language_list" value.
        try {
            var defaultLanguageListStr = ""
            getDefaultLanguageList()?.let {
                defaultLanguageListStr += "["
                it.forEach { languageCode ->
                    val standardLanguageCode = getStandardLanguageCode(languageCode)
                    // After the opening bracket the length is 1, so the comma is added only before
                    // the second and later entries.
                    if (defaultLanguageListStr.length > 1) {
                        defaultLanguageListStr += ","
                    }
                    val key = standardLanguageCode
                    // Example: "zh-cn" maps to "zh-CN" and gives the entry
                    // {"zh-CN":"language_name_zh_CN"}.
                    val value =
                        "language_name_${standardLanguageCode?.replace("-", "_")}"
                    defaultLanguageListStr += "{\"$key\":\"$value\"}"
                }
                defaultLanguageListStr += "]"
            }
            Logger.debug("""getLanguageList : defaultLanguageListStr = $defaultLanguageListStr""")
            // A null parse result or any exception gives an empty list, and then
            // isMultiLanguageSupport is false for every code.
            return JsonUtils.fromJsonListOfMaps(
                Box.getRawString(
                    "language_list",
                    defaultLanguageListStr
                )
            ) ?: ArrayList()
        } catch (exception: Exception) {
            Logger.debug("""getLanguageList : exception: ${exception.message}""")
            return ArrayList()
        }
    }

    /**
     * 获取默认支持的语言列表code
     *
     * @return 默认语言列表
     */
    fun getDefaultLanguageList(): List<String>? {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-38669887", 6)) {
            @Suppress("UNCHECKED_CAST")
            return director.invocationDispatch(
                "-38669887",
                6,
                this,
                *EmptyArgs.EMPTY
            ) as List<String>?
        }

        // Parsed from this fixed literal with JsonUtils; there is no remote override, unlike
        // getLanguageList and getStandardLanguageCode.
        return JsonUtils.fromJsonList("[zh-cn]", String::class.java)
    }
}
