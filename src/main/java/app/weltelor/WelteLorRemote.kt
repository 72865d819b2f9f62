/*
 * Fetches a generated mark image in two chained network steps. genMark checks the size, flattens
 * the token JSON into a header string and posts the request to the configured environment host. It
 * then passes the returned URL to download, which fetches the image and decodes it into a bitmap.
 * Both requests run asynchronously through HttpClientHolder: the first on the intercepted client,
 * the second on the default client. Results reach the caller through a single BitmapCallback,
 * either onSuccess with the bitmap or onFailure with a message and a negative code between -10001
 * and -10015.
 */
package app.weltelor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.landaren.sdk.weltelor.constant.WelteLorTokenType
import net.jalvovia.HttpClientHolder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import weltelor.cover.WelteLorManager

object WelteLorRemote {
    /**
     * This is exposed as a static field for Java callers and is used as the media type of the
     * genMark post body.
     */
    @JvmField
    val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Width and height go into the body unchanged; a zero or negative value fails with -10015
     * before any parsing or network work.
     */
    fun genMark(width: Int, height: Int, content: String, tokenInfo: String, tokenType: WelteLorTokenType, remoteCallBack: BitmapCallback) {
        if (width <= 0 || height <= 0) {
            remoteCallBack.onFailure("special ratio request illegal ratio $width|$height", -10015)
            return
        }
        var tokenStr = ""
        try {
            val tokenJson = JSONObject(tokenInfo)
            val keys = tokenJson.keys()
            // Token JSON is flattened into "key=value;" pairs for the header
            while (keys.hasNext()) {
                val next = keys.next()
                // For the token {"uid":"1","v":"2"} this builds "uid=1;v=2;" in key iteration
                // order; an empty object leaves the string empty.
                tokenStr = tokenStr + next + "=" + tokenJson.get(next) + ";"
            }
            tokenStr.removeSuffix(";")
        } catch (e: JSONException) {
            Log.e("WelteLorSDK", "parse token error:" + e.message)
            e.printStackTrace()
            remoteCallBack.onFailure("parse token error", -10001)
            return
        }
        val postBody = JSONObject()
        postBody.put("app_id", WelteLorManager.appId)
        postBody.put("content", content)
        postBody.put("height", height)
        postBody.put("width", width)
        val postBodyString = postBody.toString()
        // The token and its type travel in headers, while app_id, content and size go in the JSON
        // body; the URL is the environment host plus the genMark path.
        HttpClientHolder.enqueueCall(HttpClientHolder.interceptedClient.newCall(Request.Builder().addHeader("x-rpc-unify_token", tokenStr).addHeader("x-rpc-unify_token_type", tokenType.typeValue.toString()).addHeader("Content-Type", "application/json; charset=utf-8").url(WelteLorManager.innerEnv.envHost + "/sdk_global/marker/api/genMark").post(postBodyString.toRequestBody(JSON_MEDIA_TYPE)).build()), { message: String ->
            Log.e("WelteLorSDK", "gen url error:$message")
            // A connection failure with no response arrives here and maps to -10002.
            remoteCallBack.onFailure("gen url net connect error message", -10002)
        }, { response: Response ->
            Log.i("WelteLorSDK", "gen url response code=${response.code} message=${response.message}")
            // An HTTP status outside 2xx maps to -10003; the JSON retcode is checked only after
            // this passes.
            if (!response.isSuccessful) {
                remoteCallBack.onFailure("gen url server error code=${response.code} message=${response.message}", -10003)
                return@enqueueCall
            }
            val bodyString: String? = response.body?.string()
            // A missing or empty body maps to -10004 instead of reaching the JSON parser.
            if (bodyString == null || bodyString.length == 0) {
                remoteCallBack.onFailure("gen url server response null", -10004)
                return@enqueueCall
            }
            try {
                val someJSON = JSONObject(bodyString)
                // optInt returns 0 when retcode is absent, so a body without it takes the success
                // path.
                val retcode = someJSON.optInt("retcode")
                val message = someJSON.optString("message")
                if (retcode != 0) {
                    // -4002 gets its own code, -10006; any other nonzero retcode maps to -10005.
                    if (retcode == -4002) {
                        remoteCallBack.onFailure("gen url server response rune mark close code=$retcode message=${message}", -10006)
                    } else {
                        remoteCallBack.onFailure("gen url server response request error code=$retcode message=${message}", -10005)
                    }
                    return@enqueueCall
                }
                val data = someJSON.optJSONObject("data")
                // This is null when data is absent, and optString gives an empty string for a
                // missing url, so both cases fail with -10007.
                val url = data?.optString("url")
                if (url == null || url.length == 0) {
                    remoteCallBack.onFailure("gen url server response url null", -10007)
                } else {
                    // The second request starts from inside this response callback, so from here
                    // on the caller hears only from download's callbacks.
                    download(url, remoteCallBack)
                }
            } catch (e: JSONException) {
                Log.e("WelteLorSDK", "gen url parse server response error:" + e.message)
                e.printStackTrace()
                remoteCallBack.onFailure("gen url parse server response error", -10008)
            }
        })
    }

    /**
     * This is a plain GET on the default client with no token headers, and it can also be called
     * directly with a ready URL.
     */
    fun download(url: String, bitmapCallback: BitmapCallback) {
        HttpClientHolder.enqueueCall(HttpClientHolder.defaultClient.newCall(Request.Builder().url(url).build()), { message: String ->
            Log.e("WelteLorSDK", "download rune mark net connect error:$message")
            bitmapCallback.onFailure("download rune mark net connect error $message", -10009)
        }, { response: Response ->
            Log.i("WelteLorSDK", "download rune mark response code=${response.code} message=${response.message}")
            // A non-2xx status maps to -10010, and a response with no body stream maps to -10011.
            if (!response.isSuccessful) {
                bitmapCallback.onFailure("download rune mark server error code=${response.code} message=${response.message}", -10010)
                return@enqueueCall
            }
            val inputStream = response.body?.byteStream()
            if (inputStream == null) {
                bitmapCallback.onFailure("download rune mark byteStream null", -10011)
                return@enqueueCall
            }
            try {
                // Any exception thrown while decoding or closing the stream is reported as -10012
                // instead of escaping the callback.
                val bitmap: Bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()
                bitmapCallback.onSuccess(bitmap)
            } catch (e: Exception) {
                bitmapCallback.onFailure("download rune mark decodeStream error:${e.message}", -10012)
                e.printStackTrace()
            }
        })
    }
}
