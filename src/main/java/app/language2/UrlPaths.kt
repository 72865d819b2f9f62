/*
 * Builds the URLs for language and version JSON files by appending slash-separated path segments
 * to a host. The config variants add an appVersion segment, and the file name is either
 * appId-langCode or appId-version.
 */
package app.language2

class UrlPaths {
    companion object {
        // 拼装config文件的网址
        fun languageConfigUrl(
            appVersion: String,
            host: String,
            bizId: String,
            appId: String,
            langCode: String
        ): String {
            // The host is used exactly as given, so a host ending in a slash produces a double
            // slash before bizId.
            val sb = StringBuilder(host)
            sb.append("/$bizId")
            sb.append("/$appId")
            sb.append("/$appVersion")
            // For example, host "H", bizId "b", appId "a", appVersion "1.0" and langCode "en" give
            // H/b/a/1.0/a-en.json.
            sb.append("/${appId}-${langCode}")
            sb.append(".json")       //文件后缀
            return sb.toString()
        }

        fun appVersionConfigUrl(
            appVersion: String,
            host: String,
            bizId: String,
            appId: String,
            langCode: String
        ): String {
            val sb = StringBuilder(host)
            sb.append("/$bizId")
            sb.append("/$appId")
            sb.append("/$appVersion")
            // With the same inputs, this gives H/b/a/1.0/a-version.json.
            sb.append("/${appId}-version")
            sb.append(".json")       //文件后缀
            return sb.toString()
        }

        // 拼装language文件的网址
        fun languageUrl(
            host: String,
            bizId: String,
            appId: String,
            langCode: String
        ): String {
            val sb = StringBuilder(host)
            sb.append("/$bizId")
            sb.append("/$appId")
            // This is the same layout as languageConfigUrl without the version segment, for
            // example H/b/a/a-en.json.
            sb.append("/${appId}-${langCode}")
            sb.append(".json")       //文件后缀
            return sb.toString()
        }

        // 拼装版本文件的网址
        fun versionConfigUrl(host: String, bizId: String, appId: String, langCode: String): String {
            val sb = StringBuilder(host)
            sb.append("/$bizId")
            sb.append("/$appId")
            // For example, this gives H/b/a/a-version.json, with no app version segment.
            sb.append("/${appId}-version")
            sb.append(".json")       //文件后缀
            return sb.toString()
        }
    }
}
