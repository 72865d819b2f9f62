/*
 * Requests a generated mark image of a given size and content, then downloads it and decodes it
 * into a Bitmap for WelteLorCallback. genWelteLor checks the sizes, flattens the JSON token into a
 * header string and posts the app id, content and size to the genMark path on the inner
 * environment host. A zero retcode with a non-empty data.url chains into download, which fetches
 * and decodes that URL. Each failure branch reports onError with its own negative code and goes no
 * further.
 */
package weltelor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.landaren.sdk.weltelor.constant.WelteLorTokenType
import http.HttpRequester
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import weltelor.cover.WelteLorCoverManager

object WelteLorClient {

    /**
     * Body media type for genMark; the Content-Type header is also set by hand on the same
     * request.
     */
    private val jsonMediaType: MediaType  =  "application/json; charset=utf-8".toMediaType()

    /**
     * Uses the connect client; failures map to -10009 (network), -10010 (non-success status),
     * -10011 (no body) and -10012 (decode).
     */
    private fun download(remoteUrl:String, remoteCallBack: WelteLorCallback){
        val request: Request = Request.Builder().url(remoteUrl).build()
        HttpRequester.enqueue(HttpRequester.getConnectClient().newCall(request), failure = {
            Log.e("WelteLorSDK", "download rune mark net connect error:$it")
            remoteCallBack.onError("download rune mark net connect error $it", -10009)
        }, success = {
            Log.i("WelteLorSDK", "download rune mark response code=${it.code} message=${it.message}")
            if (!it.isSuccessful){
                remoteCallBack.onError( "download rune mark server error code=${it.code} message=${it.message}", -10010)
            } else {
                val byteStream = it.body?.byteStream()
                if (byteStream == null){
                    remoteCallBack.onError("download rune mark byteStream null", -10011)
                }else {
                    try {
                        // decodeStream returns null for undecodable bytes, and assigning that to
                        // the non-null Bitmap throws, so the catch reports it as -10012.
                        val bitmap: Bitmap = BitmapFactory.decodeStream(byteStream)
                        byteStream.close()
                        remoteCallBack.onBitmapLoaded(bitmap)
                    } catch (e:Exception){
                        remoteCallBack.onError( "download rune mark decodeStream error:${e.message}", -10012)
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Width and height are in the units the genMark service expects; tokenType supplies the
     * numeric type header.
     */
    fun genWelteLor(
        markWidth:Int,
        markHeight:Int,
        content: String,
        tokenInfo: String,
        tokenType: WelteLorTokenType,
        remoteCallBack: WelteLorCallback
    ){

        // Both sizes must be positive: 0 by 100 goes straight to -10015 and makes no request.
        if (markWidth > 0 && markHeight > 0){
            // Built from tokenInfo: {"uid":"12","tk":"ab"} becomes "uid=12;tk=ab" once the
            // trailing semicolon is removed; pairs follow JSONObject key order.
            var tokenV1 = ""
            // 参数转换
            try {
                val jsonObject = JSONObject(tokenInfo)
                val keys = jsonObject.keys()
                while (keys.hasNext()){
                    val key = keys.next()
                    // get returns the raw value, so a nested object or array is written as its
                    // JSON text.
                    tokenV1 += "$key=${jsonObject.get(key)};"
                }
                // 去除尾部 ;
                tokenV1 = tokenV1.removeSuffix(";")
            }catch (jsonException: JSONException){
                Log.e("WelteLorSDK", "parse token error:${jsonException.message}")
                jsonException.printStackTrace()
                // tokenInfo that is not a JSON object stops here with -10001, before any network
                // call.
                remoteCallBack.onError("parse token error", -10001)
                return
            }
            val bodyJson = JSONObject()
            bodyJson.put("app_id", WelteLorCoverManager.getAppId())
            bodyJson.put("content", content)
            bodyJson.put("height", markHeight)
            bodyJson.put("width", markWidth)
            val bodyJsonStr = bodyJson.toString()

            // The flattened token and the token type go in headers; only app_id, content, height
            // and width go in the body.
            val request: Request = Request.Builder().addHeader("x-rpc-unify_token", tokenV1)
                .addHeader("x-rpc-unify_token_type", tokenType.getTypeValue().toString())
                .addHeader("Content-Type","application/json; charset=utf-8")
                .url("${WelteLorCoverManager.getInnerEnv().getEnvHost()}/sdk_global/marker/api/genMark")
                .post(bodyJsonStr.toRequestBody(jsonMediaType))
                .build()
            // A network failure on the genMark call maps to -10002; a non-success HTTP status maps
            // to -10003.
            HttpRequester.enqueue(HttpRequester.getCallClient().newCall(request), failure = {
                Log.e("WelteLorSDK", "gen url error:$it")
                remoteCallBack.onError( "gen url net connect error message", -10002)
            }, success = {
                Log.i("WelteLorSDK", "gen url response code=${it.code} message=${it.message}")
                if (!it.isSuccessful){
                    remoteCallBack.onError("gen url server error code=${it.code} message=${it.message}", -10003)
                }else {
                    val json = it.body?.string()
                    // string() reads the whole body; a missing or empty body is reported as
                    // -10004.
                    if (json == null || json.isEmpty()){
                        remoteCallBack.onError("gen url server response null", -10004)
                    }else {
                        try {
                            val response = JSONObject(json)
                            // optInt gives 0 when retcode is absent, so a reply without retcode is
                            // taken as success and goes on to data.url.
                            val retcode = response.optInt("retcode")
                            val message = response.optString("message")
                            if (retcode != 0){
                                // Server retcode -4002 maps to -10006; any other non-zero retcode
                                // maps to -10005, and the message text is passed along.
                                if (retcode == -4002){
                                    remoteCallBack.onError( "gen url server response rune mark close code=$retcode message=$message", -10006)
                                }else {
                                    remoteCallBack.onError( "gen url server response request error code=$retcode message=$message", -10005)
                                }
                            }else {
                                // A missing data object gives a null url and a missing url key
                                // gives an empty one; both are reported as -10007, otherwise the
                                // download starts from inside this callback.
                                val data = response.optJSONObject("data")
                                val url = data?.optString("url")
                                if (url == null || url.isEmpty()){
                                    remoteCallBack.onError("gen url server response url null", -10007)
                                }else {
                                    // 图片下载
                                    download(url, remoteCallBack)
                                }
                            }
                        }catch (e:JSONException){
                            // A body that is not a JSON object reaches here and is reported as
                            // -10008.
                            Log.e("WelteLorSDK", "gen url parse server response error:${e.message}")
                            e.printStackTrace()
                            remoteCallBack.onError("gen url parse server response error", -10008)
                        }
                    }
                }
            })

        }else {
            // The message shows the rejected pair, for example "illegal ratio 0|100".
            remoteCallBack.onError("special ratio request illegal ratio $markWidth|$markHeight", -10015)
        }
    }

}
