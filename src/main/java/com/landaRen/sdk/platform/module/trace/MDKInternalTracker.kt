/*
 * Every public trace function picks a flow name and hands its stage, sub-stage and extras to send,
 * which reports them as one "trace" event through MDKKibanaReport. The stage constants are grouped
 * by tens for each flow: register 1, bind 11 to 17, active 21 to 25, account list 31 to 38.
 */
package com.landaRen.sdk.platform.module.trace

import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport

/**
 * Steps of the account SDK's flows, reported as (flow, stage[, sub-stage]) events. Screens and
 * managers call it when a page shows and when a request starts, passes or fails.
 */
object MDKInternalTracker {
    const val REGISTER_REVEAL = 1

    const val BIND_REVEAL = 11
    const val BIND_CAPTCHA = 12
    const val BIND_CAPTCHA_SUCCESS = 13
    const val BIND_CAPTCHA_FAILED = 14
    const val BIND_REQUEST = 15
    const val BIND_REQUEST_SUCCESS = 16
    const val BIND_REQUEST_FAILED = 17

    const val ACTIVE_REVEAL = 21
    const val ACTIVE_REQUEST = 22
    const val ACTIVE_REQUEST_SUCCESS = 23
    const val ACTIVE_REQUEST_FAILED = 24
    const val ACTIVE_CLOSE = 25

    const val ACCOUNT_LIST_REVEAL = 31
    const val ACCOUNT_LIST_CHOSE = 32
    const val ACCOUNT_LIST_LOGIN_REQUEST = 33
    const val ACCOUNT_LIST_LOGIN_SUCCESS = 34
    const val ACCOUNT_LIST_LOGIN_FAILED = 35
    const val ACCOUNT_LIST_LOGIN_OTHER = 36
    const val ACCOUNT_LIST_DELETE = 37
    const val ACCOUNT_LIST_CLOSE = 38

    /**
     * Copies extra into a fresh map, so the caller's map is left unchanged. It then sets stage and
     * sub_stage last, so they win over keys of the same name in extra.
     */
    private fun send(flow: String, stage: Int, subStage: Int = 0, extra: Map<String, Any?>? = null) {
        val data = HashMap<String, Any?>()
        extra?.let { data.putAll(it) }
        data["stage"] = stage
        data["sub_stage"] = subStage
        MDKKibanaReport.report("trace", flow, extra = data)
    }

    /**
     * Common events carry sub_stage 0 and no extras.
     */
    @JvmStatic
    fun trace(stage: Int) = send("common", stage)

    @JvmStatic
    @JvmOverloads
    fun traceLogin(stage: Int, subStage: Int, extra: Map<String, Any?>? = null) = send("login", stage, subStage, extra)

    @JvmStatic
    @JvmOverloads
    fun traceVerify(stage: Int, subStage: Int, extra: Map<String, Any?>? = null) = send("verify", stage, subStage, extra)

    @JvmStatic
    fun traceRealName(stage: Int, subStage: Int) = send("realname", stage, subStage)

    @JvmStatic
    fun traceRealPeople(stage: Int) = send("realperson", stage)

    /**
     * The uid, when given, is the only extra. For example,
     * traceAccountListLogin(ACCOUNT_LIST_CHOSE, "42") sends account_list with uid 42, stage 32 and
     * sub_stage 0.
     */
    @JvmStatic
    @JvmOverloads
    fun traceAccountListLogin(stage: Int, uid: String? = null) = send("account_list", stage, 0, uid?.let { mapOf("uid" to it) })

    @JvmStatic
    @JvmOverloads
    fun traceOneKeyLogin(stage: Int, extra: Map<String, Any?>? = null) = send("one_key_login", stage, 0, extra)
}
