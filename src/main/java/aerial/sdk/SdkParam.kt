/*
 * Holds the app id, key and secret, each defaulting to an empty string; toString prints all three.
 */
package aerial.sdk

data class SdkParam(
    val appId: String = "",
    val appKey: String = "",
    val appSecret: String = ""
) {
    override fun toString(): String {
        return "SDKParam(appId=$appId, appKey=$appKey, appSecret=$appSecret)"
    }
}
