/*
 * Uploads stored analytics rows in batches on a looper thread and keeps rescheduling itself while
 * the store still has rows. start() posts the first REPORT message, either at once or after the
 * rest of a 60-second pause since the store was last emptied. handleMessage puts the current
 * device id into each row, signs the JSON body with HMAC-SHA1 and posts it synchronously. Rows are
 * deleted only when the response code is 0; any other outcome retries 60 seconds later.
 */
package com.landaRen.sdk.analysis.internal

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.torvinor.support.base.info.SDKInfo
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils

import org.json.JSONException
import org.json.JSONObject

class TimerHandler(looper: Looper) : Handler(looper) {
    companion object {
        private const val DELAY_TIME: Long = 60 * 1000
        private const val REPORT = 1
    }

    @Volatile
    private var lastStopTime: Long = 0

    @Volatile
    var isRunning: Boolean =false

    @SuppressLint("LongLogTag")
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg.what == REPORT){
            val list = DbManagerV2.getInstance().queryDatas()
            if (list != null && list.isNotEmpty()) {
                val maps = arrayListOf<Any>()
                for (e in list) {
                    val uc: UploadContent? = GsonUtils.toBean(e.uploadContent, UploadContent::class.java)
                    // Replaces the stored device id with the current one. If a row fails to parse,
                    // its original content is sent unchanged.
                    uc?.commonInfo?.deviceId = SDKInfo.deviceId()
                    if (uc != null) e.uploadContent = GsonUtils.toString(uc)
                    maps.add(e.toMap(AnalysisSDK.getInstance().context))
                }
                val headerMap = mutableMapOf("cms-signature" to "hmac-sha1",
                        "CONTENT-TYPE" to "application/json; charset=utf-8")
               val post= GsonUtils.toString(maps)
                headerMap["CONTENT-MD5"] =MD5Utils.toMD5(post)
                val time=System.currentTimeMillis() / 1000
                headerMap["DATE"] = time.toString()

                // The signed text is the method, body MD5, content type, date in seconds and
                // signature scheme, one per line. The server can rebuild it from the same headers.
                val signTemp = "POST\n"+headerMap["CONTENT-MD5"] + "\n" +
                        headerMap["CONTENT-TYPE"] + "\n" +
                        headerMap["DATE"] + "\n" +
                        headerMap["cms-signature"]

                val sign = HMAC.sha1(signTemp, "YOUR_HMAC_SECRET")

                headerMap["Authorization"]=sign

                val result = OkhttpHelper.postSync(H.base + "dataUpload",post,headerMap)
                AnalysisLog.d("http result:$result")
                // An empty response, a non-zero code and unparsable JSON all keep the rows and
                // retry after DELAY_TIME.
                if (TextUtils.isEmpty(result)) {
                    sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                    isRunning = true
                } else {
                    try {
                        val resultObj=JSONObject(result)
                        val code=resultObj.getInt("code")
                        if (code == 0){
                            // Only the rows just sent are deleted, so rows stored during the
                            // upload start another round.
                            DbManagerV2.getInstance().delete(list)
                            if (DbManagerV2.getInstance().hasData()) {
                                sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                                isRunning = true
                            }else{
                                lastStopTime = System.currentTimeMillis()
                                isRunning = false
                            }
                        }else{
                            sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                            isRunning = true
                        }
                    } catch (e: JSONException) {
                        sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                        isRunning = true
                    }
                }

            } else {
                // Nothing is scheduled here, so uploads stop until start() is called again.
                AnalysisLog.d("no data")
            }
        }
    }

    /**
     * Pretty-prints a JSON array string. Gson throws IllegalStateException if the top-level value
     * is not an array.
     */
    fun toPrettyFormat(json: String): String {
        val parser = JsonParser()
        val jsonArray = parser.parse(json).asJsonArray
        val gson = GsonBuilder().setPrettyPrinting().create()

        return gson.toJson(jsonArray)
    }


    @SuppressLint("LongLogTag")
    fun start() {
        if (DbManagerV2.getInstance().hasData()) {
            isRunning=true
            // If the store was emptied 20 s ago, resultTime is 20,000 and the report waits the
            // remaining 40,000 ms. With no stored data, nothing is scheduled.
            val resultTime = System.currentTimeMillis() - lastStopTime
            AnalysisLog.d("result time : $resultTime")
            if (resultTime > DELAY_TIME) {
                sendEmptyMessage(REPORT)
            } else {
                sendEmptyMessageDelayed(REPORT, DELAY_TIME - resultTime)
            }
        }

    }


}
