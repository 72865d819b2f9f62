/*
 * Picks the tracker's network endpoints from an environment string and an area string. Each of the
 * eight singleton subclasses fixes a display name, a dev flag, a config base URL and an upload
 * URL. The constructor passes both URLs through ApiUtils.onThisMachine before storing them.
 * forEnvAndArea maps the two strings onto one singleton and treats any unrecognised environment as
 * production.
 */
package app.tracker2

import com.landaren.zennorio.commonlib.utils.ApiUtils

/**
 * Only the rewritten URLs are stored, because the constructor parameters of the same names are not
 * properties.
 */
sealed class EnvConfig2(val name: String,
                        val isDev: Boolean,
                        configBaseUrl: String,
                        uploadUrl: String) {

    // Each host is served by this machine under the "cloud.api.base" setting; the paths stay.
    val configBaseUrl: String = ApiUtils.onThisMachine(configBaseUrl)
    val uploadUrl: String = ApiUtils.onThisMachine(uploadUrl)

    /**
     * Only CnDevConfig and OsDevConfig set isDev to true.
     */
    object CnDevConfig : EnvConfig2("CnDev", true, "https://devapi-takumi-static.cn-vendor.example/",
            "https://devlog-upload.cn-vendor.example/adsdk/dataUpload")

    object CnPrevConfig : EnvConfig2("CnPrev", false, "https://preapi-takumi.cn-vendor.example/",
            "https://ad-log-upload.cn-vendor.example/adsdk/dataUpload")

    object CnProdConfig : EnvConfig2("CnProd", false, "https://sdk-common-static.cn-vendor.example/",
            "https://ad-log-upload.cn-vendor.example/adsdk/dataUpload")

    object CnSandConfig : EnvConfig2("CnSand", false, "https://sandbox-sdk-static.cn-vendor.example/",
            "https://ad-log-upload.cn-vendor.example/adsdk/dataUpload")

    object OsDevConfig : EnvConfig2("OsDev", true, "https://testing-sg-public-api-static.global-vendor.example/",
            "https://devlog-upload-os.global-vendor.example/adsdk/dataUpload")

    object OsPrevConfig : EnvConfig2("OsPrev", false, "https://pre-sg-public-api.cn-vendor.example/",
            "https://ad-log-upload-os.global-vendor.example/adsdk/dataUpload")

    object OsProdConfig : EnvConfig2("OsProd", false, "https://sdk-common-static.global-vendor.example/",
            "https://ad-log-upload-os.global-vendor.example/adsdk/dataUpload")

    object OsSandConfig : EnvConfig2("OsSand", false, "https://sandbox-sdk-os-static.global-vendor.example/",
            "https://ad-log-upload-os.global-vendor.example/adsdk/dataUpload")

    companion object {
        // Matching is exact and case-sensitive. For example, env "dev" with area "os" gives
        // OsDevConfig, while "Dev" falls to the else branch and gives CnProdConfig or
        // OsProdConfig.
        fun forEnvAndArea(env: String, area: String): EnvConfig2 {
            // Any area other than exactly "os", such as "cn" or "OS", selects a Cn config.
            val isOv = area == "os"

            return when (env) {
                "dev" -> {
                    if (isOv) {
                        OsDevConfig
                    } else {
                        CnDevConfig
                    }
                }
                "prev" -> {
                    if (isOv) {
                        OsPrevConfig
                    } else {
                        CnPrevConfig
                    }
                }
                "sand" -> {
                    if (isOv) {
                        OsSandConfig
                    } else {
                        CnSandConfig
                    }
                }
                else -> {
                    if (isOv) {
                        OsProdConfig
                    } else {
                        CnProdConfig
                    }
                }
            }
        }
    }
}
