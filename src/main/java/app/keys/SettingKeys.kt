/*
 * Holds the names of setting keys. Each name is built by putting one shared prefix in front, which
 * keeps these keys apart from other stored keys.
 */
package app.keys

object SettingKeys {

    /**
     * Changing this prefix renames every key below, so values saved under the old names would no
     * longer be found.
     */
    const val keyPrefix = "mihoyo_app_"

    const val wlToken = "${keyPrefix}wl_token"

    const val cloudApp = "${keyPrefix}cloud_app"

    const val lastSelectMlKey = "${keyPrefix}last_select_ml_key"

    const val lastSelectMlId = "${keyPrefix}last_select_ml_id"

    const val lastSelectNetKey = "${keyPrefix}last_select_net_key"

    const val wlDispatch = "${keyPrefix}wl_dispatch"

    const val wlDispatchTransNo = "${keyPrefix}wl_dispatch_trans_no"

    const val dispatchCostMethod = "${keyPrefix}dispatch_cost_method"

    const val lastSelectFps = "${keyPrefix}last_select_fps"

    const val lowestFps = "${keyPrefix}lowest_fps"

    const val lastSelectQualityMode = "${keyPrefix}last_select_quality_mode"

    const val lastSelectNetMode = "${keyPrefix}last_select_net_mode"

    const val lastModeWhenOff = "${keyPrefix}last_mode_when_off"
}
