package com.landaren.zennorio.bean

import app.ui2.SettingsKeys
import app.util4.AppUtils.isDebugPanelEnabled
import zennorio.launch.ZennoRioConfig
import com.landaRen.support.utils.Tools

/**
 * sign is computed once from only the twelve mapped fields; copy() keeps the old sign, so changing
 * a signed field needs a new one. A null signature becomes "". using_new_cmd_line is false only
 * when both checks pass: the debug panel is on and the SDK command line is enabled, the case in
 * which ZennoRioConfig.getLaunchCommandLine builds the SDK format.
 */
data class DispatchRequestBody(
   val bit_rate: Int,
   val biz_key: String,
   val cmd_line: String,
   val codec_type: Int,
   val fps: Int,
   val node: String,
   val node_name: String,
   val resolution: String,
   val obrevo_biz_data: String,
   val obrevo_env: String,
   val obrevo_ext_data: String,
   val test_server: ObrevoDispatchServer,
   val net_state: Int,
   val sci_x: Int,
   val sci_y: Int,
   val speed_client_type: String,
   val user_data: String,
   val sign: String = Tools.signNew(
      mapOf(
         "bit_rate" to bit_rate,
         "biz_key" to biz_key,
         "cmd_line" to cmd_line,
         "codec_type" to codec_type,
         "fps" to fps,
         "node" to node,
         "resolution" to resolution,
         "obrevo_biz_data" to obrevo_biz_data,
         "obrevo_ext_data" to obrevo_ext_data,
         "obrevo_env" to obrevo_env,
         "speed_client_type" to speed_client_type,
         "user_data" to user_data
      ), SettingsKeys.ENV.appKey
   ) ?: "",
   val using_new_cmd_line: Boolean = !isDebugPanelEnabled() || !ZennoRioConfig.isSdkCmdEnabled(), //是否使用新sdk参数
   val app_profile: String? = null,
   // The screen the game is shown on (dpi, size, language, device), from ZennoRioConfig.buildScreenInfoJson.
   val screen_info: String? = null
)
