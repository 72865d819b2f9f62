/*
 * Builds the JSON login message of type login_taptap. The LoginRequest fields go into one data map
 * twice: once under long com.taptap.sdk.request.* keys and once under short keys. The map is then
 * wrapped with the message id and serialized through JsonUtils. CodeUtil derives the code
 * challenge from the request's code verifier, and it is computed separately for each key set.
 */
package com.taptap.sdk.login.internal.util

import com.taptap.sdk.login.internal.bean.LoginRequest
import com.taptap.sdk.login.internal.handlers.cloud.NewCloudLoginMessage
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import unnamed.JsonUtils

object AuthorizeUtils {
  /**
   * Serializes Extra with the default kotlinx.serialization Json instance. The extra therefore
   * travels as a JSON string nested in the data map, not as an object.
   */
  private fun encodeExtra(extra: NewCloudLoginMessage.Data.Extra): String {
    return Json.encodeToString(extra)
  }

  fun generate(messageId: String, portrait: Boolean, request: LoginRequest): String {
    val params: MutableMap<String, Any> =
      mutableMapOf(
        "com.taptap.sdk.request.client_id" to request.clientId,
        "com.taptap.sdk.request.permissions" to request.scopes,
        "com.taptap.sdk.request.state" to request.state,
        "com.taptap.sdk.request.sdk_version" to request.versionCode,
        "com.taptap.sdk.request.screen.portrait" to portrait,
        "com.taptap.sdk.request.info" to request.info,
        "com.taptap.sdk.request.sdk_track_info" to request.trackInfo,
        "com.taptap.sdk.request.login_version" to request.loginVersion,
        "com.taptap.sdk.request.response_type" to request.responseType,
        "com.taptap.sdk.request.redirect_uri" to request.redirectUri,
        "com.taptap.sdk.request.code_challenge" to
          CodeUtil.getCodeChallenge(request.codeVerifier),
        "com.taptap.sdk.request.code_challenge_method" to request.codeChallengeMethod,
        "com.taptap.sdk.request.extra" to encodeExtra(
          NewCloudLoginMessage.Data.Extra(
            if (request.preApproved) {
              // preApproved becomes an integer flag: true gives 1 and false gives 0.
              1
            } else {
              0
            }
          )
        )
      )

    // The same values again under their short keys
    params += mapOf(
      "client_id" to request.clientId,
      "scopes" to request.scopes,
      "state" to request.state,
      "sdk_version" to request.versionCode,
      "portrait" to portrait,
      "sdk_info" to request.info,
      "sdk_track_info" to request.trackInfo,
      "response_type" to request.responseType,
      "redirect_uri" to request.redirectUri,
      "code_challenge" to CodeUtil.getCodeChallenge(request.codeVerifier),
      "code_challenge_method" to request.codeChallengeMethod
    )

    // The two key sets never collide, so adding the short keys overwrites nothing. login_version
    // and extra appear only under the long keys.
    val authorizeMessage: MutableMap<String, Any> = mutableMapOf(
      "type" to "login_taptap",
      "message_id" to messageId,
      "data" to params,
    )

    return JsonUtils.mapToJsonObject(authorizeMessage).toString()
  }
}
