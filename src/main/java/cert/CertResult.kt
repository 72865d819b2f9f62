/*
 * Holds a certificate record that Gson maps from snake_case JSON keys: md5, PEM download URL,
 * game_biz and package name.
 */
package cert

import com.google.gson.annotations.SerializedName

data class CertResult(
    /**
     * 证书文件md5值
     */
    @SerializedName("md5_value")
    val md5: String = "",
    /**
     * 证书文件下载地址
     */
    @SerializedName("pem_download_url")
    val url: String = "",
    @SerializedName("game_biz")
    val gameBiz: String ="",
    /**
     * 游戏包名
     */
    @SerializedName("package_name")
    val pkgName: String="",
)
