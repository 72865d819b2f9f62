/*
 * Turns an OkHttp callback into Callback2 success or failure calls, and counts a reply as success
 * only when its JSON body has "code" or "retcode" equal to 0. Transport errors, unreadable bodies,
 * non-zero codes and parse errors all go through onDealFailure. That method either runs a clone of
 * the call again on the current thread or reports failure. tryNumber is shared by every retry, and
 * a retried response goes back through onResponse.
 */
package com.landaren.astrolabe.network

import aerial.log.LoggerProvider
import app.network.Callback2
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class OkHttpCallback(
    private val callback: Callback2?,
    private val maxFailReTryNumber: Int,
    private val needFailRetry: Boolean,
) : Callback {

    /**
     * Retries made so far; it is never reset, so a reused instance starts with retries already
     * used up.
     */
    @Volatile
    var tryNumber = 0

    companion object {
        private const val TAG = "OkHttpCallback"

        private const val SUCCESS_CODE = 0
        private const val FAILED_CODE = -1
    }


    /**
     * Blocks the calling thread; other exceptions are wrapped so failure handling always receives
     * an IOException.
     */
    private fun executeCall(call: Call) {
        try {
            val response = call.execute()
            onResponse(call, response)
        } catch (e: IOException) {
            onDealFailure(call, "", e)
        } catch (e: Exception) {
            onDealFailure(call, "", IOException(e))
        }
    }

    private fun onDealFailure(call: Call, request: String, e: Exception?) {
        // With maxFailReTryNumber 2, failures one and two retry (tryNumber 1, 2) and the third
        // reports; with needFailRetry false the first failure reports.
        if (tryNumber < maxFailReTryNumber && needFailRetry) {
            tryNumber++
            LoggerProvider.logger.i(TAG, "do retry: $tryNumber")
            // An OkHttp Call can run only once, so each retry needs a clone.
            executeCall(call.clone())
        } else {
            callback?.onFailure(request, e)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        LoggerProvider.logger.i(TAG, """onFailure from OkHttp: $e.toString()""")
        onDealFailure(call, "", e)
    }

    override fun onResponse(call: Call, response: Response) {
        val body: String? = try {
            response.body?.string()
        } catch (e: IOException) {
            LoggerProvider.logger.e(TAG, "onResponse read body failed: $e")
            onDealFailure(call, "", e)
            return
        }
        try {
            LoggerProvider.logger.i("OkHttpCallback", """onResponse body: $body""")
            // A null body becomes "", which JSONObject rejects, so it lands in the catch below.
            val json = JSONObject(body ?: "")
            val code = json.optInt("code", FAILED_CODE)
            val retcode = json.optInt("retcode", FAILED_CODE)
            val message = json.optString("message")
            val data = json.optString("data")
            // Missing fields default to -1, so a body with only "retcode":0 still succeeds.
            if (code == SUCCESS_CODE || retcode == SUCCESS_CODE) {
                callback?.onSuccess(json.toString())
            } else {
                onDealFailure(call, body ?: "", null)
            }
        } catch (e: Exception) {
            LoggerProvider.logger.e(TAG, "onResponse catch exception, body: $body")
            onDealFailure(call, "onResponse catch exception, body: $body", null)
        }
    }
}
