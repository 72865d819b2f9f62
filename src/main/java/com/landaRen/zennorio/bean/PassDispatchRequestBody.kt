/*
 * Holds the body of a dispatch request: stream settings, node, regions and user data, plus a
 * signature computed when the object is built.
 */
package com.landaren.zennorio.bean

import com.landaRen.support.utils.Tools
import app.ui2.SettingsKeys.ENV
import app.util4.AppUtils.isDebugPanelEnabled
import zennorio.launch.ZennoRioConfig

/**
 * The sign default signs ten fields, keyed by their wire names, with ENV.appKey, and becomes ""
 * when signNew returns null. hint, region_ids, net_state, sid, queue_type, game_id and
 * using_new_cmd_line are left out of that signature. copy() passes the existing sign along unless
 * a new one is given.
 */
data class PassDispatchRequestBody(
    val bit_rate: Int,
    val biz_key: String,
    val cmd_line: String,
    val codec_type: Int,
    val env: String,
    val ext_data: String = "",
    val fps: Int,
    val hint: PassDispatchHint? = null,
    val node_id: String,
    val region_ids: List<String>,
    val resolution: String,
    val net_state: Int,
    val sid: String = "",
    val user_data: String,
    var sign: String = Tools.signNew(
        mapOf(
            "bit_rate" to bit_rate,
            "biz_key" to biz_key,
            "cmd_line" to cmd_line,
            "codec_type" to codec_type,
            "env" to env,
            "ext_data" to ext_data,
            "fps" to fps,
            "node_id" to node_id,
            "resolution" to resolution,
            "user_data" to user_data
        ), ENV.appKey
    ) ?: "",
    // The new command line is used unless both checks pass
    val using_new_cmd_line: Boolean = !isDebugPanelEnabled() || !ZennoRioConfig.isSdkCmdEnabled(),
    val queue_type: String = "",
    val game_id: String = ""
)
