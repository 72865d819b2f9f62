/*
 * Edits URL query strings and writes cookies into the WebView CookieManager. addURLQuery checks
 * its inputs and parses the URL. It appends the parameter when the key is absent, or hands off to
 * replaceQueryParamIfExist when the key is present and replaceIfExist is set; any exception yields
 * the input URL unchanged. setCookie lowercases the host and matches it against Options.whitelist
 * to choose a Domain attribute per WhitelistMode, then renders each map entry through
 * buildCookieString and flushes once. setCookieOnSecondDomain ignores Options and scopes every
 * cookie to the last two labels of the host.
 */
package com.landaren.platform.utilities

import android.net.Uri
import android.webkit.CookieManager
import java.net.URL

/**
 * URL处理工具类，提供URL参数添加、替换和Cookie设置等功能
 */
object URLUtils {

    /**
     * 向URL添加查询参数
     * @param url 基础URL
     * @param key 要添加的参数键
     * @param value 要添加的参数值
     * @param replaceIfExist 如果参数已存在是否替换，默认为true
     * @param condition 可选的条件判断，返回true才执行添加操作
     * @return 包含添加参数后的URL字符串
     */
    fun addURLQuery(
        url: String,
        key: String,
        value: String,
        replaceIfExist: Boolean = true,
        condition: (() -> Boolean)? = null
    ): String {
        // 使用 runCatching 包装所有可能失败的操作
        return runCatching {
            // 检查条件是否满足
            val shouldAddQuery = condition?.invoke() ?: true
            // 检查参数是否有效
            val shouldAddQueryParams = url.isNotBlank() && key.isNotBlank() && value.isNotBlank()

            // The condition is invoked first on every call; a false result, or a blank url, key or
            // value, leaves the URL untouched.
            if (!shouldAddQuery || !shouldAddQueryParams) {
                return@runCatching url
            }

            // 解析URL
            val currentUri = Uri.parse(url)

            // 验证URI有效性
            if (currentUri.scheme.isNullOrEmpty()) {
                // Scheme-less input such as "a.com/p" has no scheme and is returned as given.
                return@runCatching url
            }

            // 检查参数是否已存在
            val paramExisted = currentUri.getQueryParameter(key) != null
            if (!paramExisted) {
                // 参数不存在，直接添加
                return@runCatching currentUri.buildUpon()
                        .appendQueryParameter(key, value)
                        .build()
                        .toString()
            }

            // 参数存在，根据replaceIfExist决定是否替换
            if (replaceIfExist) {
                // 替换已存在的参数
                return@runCatching replaceQueryParamIfExist(url, key, value)
            }

            // 不替换，返回原URL
            url
        }.getOrDefault(url)
    }

    /**
     * 替换URL中已存在的查询参数值
     * @param url 原始URL
     * @param key 要替换的参数键
     * @param newValue 新的参数值
     * @return 包含替换后参数值的URL字符串
     */
    fun replaceQueryParamIfExist(
        url: String,
        key: String,
        newValue: String
    ): String {
        // 检查URL是否有效
        if (url.isBlank()) {
            return url
        }

        // 解析URL
        val currentUri = Uri.parse(url)

        // 验证URI有效性
        if (currentUri.scheme.isNullOrEmpty()) {
            return url
        }

        // 检查要替换的参数是否存在
        if (currentUri.getQueryParameters(key).isEmpty()) {
            // Returning here keeps the original string exactly, instead of a rebuilt copy whose
            // encoding may differ.
            return url
        }

        // 构建新的URI，替换指定参数值
        return currentUri.buildUpon()
                .clearQuery()
                .apply {
                    // The query is cleared and rebuilt from decoded names and values in the order
                    // queryParameterNames yields them, and each value is encoded again on append.
                    currentUri.queryParameterNames.forEach { name ->
                        val values = currentUri.getQueryParameters(name)
                        // All occurrences of key collapse into one carrying newValue:
                        // "?k=1&k=2&m=3" with k=9 becomes "?k=9&m=3".
                        if (name == key) {
                            // 替换参数值
                            appendQueryParameter(name, newValue)
                        } else {
                            // 保留原参数值
                            values.forEach {
                                appendQueryParameter(name, it)
                            }
                        }
                    }
                }
                .build()
                .toString()
    }

    /**
     * 白名单匹配模式
     */
    enum class WhitelistMode {
        /**
         * No Domain attribute is written, so the cookie stays bound to the exact host.
         */
        Disabled,
        /**
         * Uses the matched whitelist root as Domain, or omits Domain when nothing matches.
         */
        PreferRoot,
        /**
         * Cookies are written only when the host matches the whitelist; otherwise setCookie
         * returns without touching the manager.
         */
        StrictOnly
    }

    /**
     * Cookie设置选项配置
     */
    data class Options(
        val whitelist: Set<String> = emptySet(),
        val whitelistMode: WhitelistMode = WhitelistMode.Disabled,
        val path: String = "/",
        val secure: Boolean? = null,
        val httpOnly: Boolean? = null,
        val maxAgeSeconds: Long? = null,
        val extraAttrs: Map<String, String> = emptyMap(),
    )

    /**
     * 查找URL域名是否在白名单中
     * @param host 完整的主机名
     * @param whitelist 白名单集合
     * @return 匹配到的白名单根域名，未匹配则返回null
     */
    private fun matchWhitelistedRoot(host: String, whitelist: Set<String>): String? {
        // 遍历白名单，查找匹配项
        return whitelist.firstOrNull { it == host || host.endsWith(".$it") }
    }

    /**
     * 构建Cookie字符串
     * @param name Cookie名称
     * @param value Cookie值
     * @param domain Cookie域
     * @param path Cookie路径
     * @param secure 是否安全连接
     * @param httpOnly 是否仅HTTP访问
     * @param maxAgeSeconds 过期时间（秒）
     * @param extraAttrs 额外属性
     * @return 格式化的Cookie字符串
     */
    private fun buildCookieString(
        name: String,
        value: String,
        domain: String?,
        path: String,
        secure: Boolean?,
        httpOnly: Boolean?,
        maxAgeSeconds: Long?,
        extraAttrs: Map<String, String>,
    ): String = buildString {
        // Name and value are written without escaping, so callers must pass cookie-safe text.
        // Example output: "sid=abc; Path=/; Domain=example.com; Max-Age=3600; Secure".
        append(name)
        append('=')
        append(value)
        append("; Path=").append(path)
        // A null or blank domain omits the attribute, making the cookie host-only.
        if (!domain.isNullOrBlank()) {
            append("; Domain=")
            append(domain)
        }
        // A null secure, httpOnly or maxAgeSeconds emits nothing, and false is treated the same as
        // null.
        maxAgeSeconds?.let { append("; Max-Age=").append(it) }
        if (secure == true) append("; Secure")
        if (httpOnly == true) append("; HttpOnly")
        for ((k, v) in extraAttrs) {
            // Extra attributes with a blank key or value are dropped; the rest follow in map
            // iteration order.
            if (k.isNotBlank() && v.isNotBlank()) append("; ").append(k).append('=').append(v)
        }
    }

    /**
     * 为URL设置Cookie
     * @param cookieMap Cookie键值对映射
     * @param url 要设置Cookie的URL
     * @param options Cookie设置选项
     */
    fun setCookie(
        cookieMap: Map<String, String>,
        url: String,
        options: Options = Options(),
    ) {
        // 提取域名
        val host = runCatching { URL(url).host }.getOrNull()?.lowercase() ?: return

        // 白名单校验
        val matchedRoot = matchWhitelistedRoot(host, options.whitelist)
        // The match accepts an entry itself or any subdomain of it. Host "m.shop.example.com" with
        // whitelist {"example.com"} yields "example.com", while "badexample.com" fails because the
        // leading dot is required. Entries are compared case-sensitively against the lowercased
        // host.
        val domain = when (options.whitelistMode) {
            WhitelistMode.Disabled -> null
            WhitelistMode.PreferRoot -> matchedRoot
            WhitelistMode.StrictOnly -> matchedRoot ?: return
        }

        // 设置Cookie
        val cookieManager = CookieManager.getInstance().apply {
            // setAcceptCookie acts on the process-wide singleton, so it enables cookies for every
            // WebView in the app.
            setAcceptCookie(true)
        }
        cookieMap.forEach { (name, value) ->
            val cookieStr = buildCookieString(
                name = name,
                value = value,
                domain = domain,
                path = options.path,
                secure = options.secure,
                httpOnly = options.httpOnly,
                maxAgeSeconds = options.maxAgeSeconds,
                extraAttrs = options.extraAttrs
            )
            // Each entry becomes a separate setCookie call against the original url.
            cookieManager.setCookie(url, cookieStr)
        }
        // A single flush after the loop persists every cookie from this call together.
        cookieManager.flush()
    }

    /**
     * Options are not used here: the path is fixed to "/" and the domain comes from the host text
     * rather than a whitelist.
     */
    fun setCookieOnSecondDomain(cookieMap: Map<String, String>, url: String) {
        val cookieManager = CookieManager.getInstance().apply {
            setAcceptCookie(true)
        }
        val domain = try {
            val host = URL(url).host
            val parts = host.split(".")
            // Keeps the last two dot labels, so "a.b.example.com" becomes "example.com" and yields
            // "k=v; path=/; domain=.example.com". A host without dots, such as "localhost", is
            // used whole.
            if (parts.size >= 2) parts.takeLast(2).joinToString(".") else host
        } catch (e: Exception) {
            url
        }
        cookieMap.map { (key, value) ->
            "$key=$value; path=/; domain=.$domain"
        }.forEach {
            cookieManager.setCookie(url, it)
        }
        // As in setCookie, one flush follows the whole batch.
        cookieManager.flush()
    }
}
