/*
 * Queues report events on a looper and uploads them as a signed JSON POST in batches of at most
 * 100. Adding an event stores it in cacheEvent and schedules a report message. report serialises a
 * batch, signs it with HMAC-SHA1 and posts it synchronously on the handler's thread. Success
 * removes the sent items and continues while any remain, while failures count up in failedTime to
 * decide on another attempt. Both fields are touched only from handleMessage, so serial message
 * handling keeps them consistent.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import org.json.JSONException
import org.json.JSONObject

class ReportTaskHandler(looper: Looper): Handler(looper) {
    companion object {
        const val THREAD_NAME = "sdk_game_report_thread"

        const val SECRET_KEY = "SECRET_KEY_PLACEHOLDER"

        const val MAX_CACHE_ITEMS_NUM = 100

        const val WHAT_ADD = 100
        const val WHAT_REPORT = 200

        const val MAX_FAILED_TIME = 1
    }

    private val cacheEvent = mutableListOf<ReportEntity>() // 实际数据集

    private var failedTime = 0 // report失败的几次

    private fun getReportMessage(): Message {
        return Message.obtain(this, WHAT_REPORT)
    }

    /**
     * Dropping any pending report message before returning a new one keeps at most one report
     * queued, so several adds in a row trigger a single upload.
     */
    private fun findReportMessage(): Message {
        // 上报重新找到，先删除同步消息
        if (hasMessages(WHAT_REPORT)) {
            removeMessages(WHAT_REPORT)
        }
        return getReportMessage()
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        ComboLog.d("handle message: ${msg.what}")
        when(msg.what) {
            WHAT_ADD -> {
                val e = msg.obj
                if (e is ReportEntity) {
                    cacheEvent.add(e)

                    // 如果有异步task，因为handle是串行执行的，因此进消息循环队列就行了
                    findReportMessage().sendToTarget()
                }
            }
            WHAT_REPORT -> {
                report()
            }
        }
    }

    /**
     * With 150 cached events this returns the first 100, and the other 50 stay for the next round.
     */
    private fun getMaxReport(): List<ReportEntity> {
        return if (cacheEvent.size <= MAX_CACHE_ITEMS_NUM) {
            cacheEvent.toList()
        } else {
            cacheEvent.copy(0, MAX_CACHE_ITEMS_NUM) // 获取前100条
        }
    }
    /**
     * With MAX_FAILED_TIME at 1, a failure raises failedTime to 1 and 1 < 1 is false, so no retry
     * is queued. A success resets the count and continues only while events remain.
     */
    private fun isCanReport(isSuccess: Boolean) : Boolean {
        return if (isSuccess) {
            failedTime = 0
            !cacheEvent.isEmpty()
        } else {
            failedTime++
            failedTime < MAX_FAILED_TIME
        }
    }


    /**
     * 上报
     */
    private fun report() {
        val reportList = getMaxReport()

        val jsonString = GsonUtils.toString(reportList)
        val contentMd5 = MD5Utils.toMD5(jsonString)

        // add sign info.
        val signMap = hashMapOf(
            "cms-signature" to "hmac-sha1",
            "CONTENT-TYPE" to "application/json; charset=utf-8",
            "CONTENT-MD5" to contentMd5,
            "DATE" to (System.currentTimeMillis() / 1000).toString()
        )

        // The signed text joins the method, body MD5, content type, Unix seconds and signature
        // scheme with newlines, and this order defines what the HMAC covers.
        val signStr = "POST\n" +
                signMap["CONTENT-MD5"] + "\n" +
                signMap["CONTENT-TYPE"] + "\n" +
                signMap["DATE"] + "\n" +
                signMap["cms-signature"]

        val authSign = sha1(signStr, SECRET_KEY)
        signMap["Authorization"] = authSign

        // http
        val resultStr = OkhttpHelper.postSync(ReportH.url, jsonString, signMap)
        ComboLog.d("http result:${resultStr}")
        if (TextUtils.isEmpty(resultStr) && isCanReport(false)) {
            findReportMessage().sendToTarget()
            return
        }

        try {
            val resultJsont = JSONObject(resultStr)
            when(resultJsont.getInt("code")) {
                0 -> {
                    // Removes every cached element equal to one that was sent.
                    cacheEvent.removeAll(reportList)
                    if (isCanReport(true)) {
                        findReportMessage().sendToTarget()
                    }
                }
                else -> {
                    if (isCanReport(false)) {
                        findReportMessage().sendToTarget()
                    }
                }
            }
        } catch (e: JSONException) {
            if (isCanReport(false)) {
                findReportMessage().sendToTarget()
            }
        }
    }
}
