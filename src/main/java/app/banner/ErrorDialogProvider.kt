/*
 * Maps an integer error code to the strings for an error dialog and hands them to a
 * caller-supplied builder, returning whatever BackHandlingActivity that builder makes. Every
 * listed code gets the same localized title and a code-specific localized message. Most codes get
 * one localized confirm label and an empty cancel label, while a few also get a localized cancel
 * label. Codes not listed still reach the builder, but with the dialog flag off and all strings
 * empty.
 */
package app.banner

import app.dialog2.BackHandlingActivity
import app.language.LocaleManager
import callback.ResultFactory

class ErrorDialogProvider: ResultFactory {
    /**
     * The result always comes from the callback. This method only chooses its arguments, in the
     * order hasDialog, title, content, confirm, cancel, and all text is looked up through
     * LocaleManager at call time.
     */
    override fun create(
        code: Int,
        callback: (
            hasDialog: Boolean,
            title: String,
            content: String,
            confirm: String,
            cancel: String
        ) -> BackHandlingActivity
    ): BackHandlingActivity {
        return when (code) {
            // 顶号
            1010 -> {
                // For this code, only the confirm label is localized and the cancel label is an
                // empty string, which is the same shape as most branches below.
                callback(true, LocaleManager.getText("network_disconnect"), LocaleManager.getText("account_login_repeated"), LocaleManager.getText("common_i_know"), "")
            }
            // These three codes produce exactly the same arguments as 1017–1019 and 1040; they sit
            // in separate branches, so changing the text for one group leaves the others as they
            // are.
            1011, 1012, 1013 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_start_exception"),
                    LocaleManager.getText("exit"), "")
            }
            1017, 1018, 1019 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_start_exception"),
                    LocaleManager.getText("exit"), "")
            }

            // This is the only code that uses the no_action_exit message.
            1020-> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("no_action_exit"),
                    LocaleManager.getText("exit"), "")
            }
            1030 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_start_failed"),
                    LocaleManager.getText("exit"), "")
            }
            1040 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_start_exception"),
                    LocaleManager.getText("exit"), ""
                )
            }
            // This group ends with the common_i_know acknowledge label rather than exit.
            1070,1080, 1090 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_server_busy"),
                    LocaleManager.getText("common_i_know"), ""
                )
            }
            // Code 1100 and code 7104 below pass identical arguments.
            1100 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_server_error"),
                    LocaleManager.getText("common_i_know"), ""
                )
            }
             7104 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_server_error"),
                    LocaleManager.getText("common_i_know"), ""
                )
            }
            // This is the two-button form: retry_connect as confirm and exit as cancel. Only 6041,
            // 6043 and 6106 use it.
            6041 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_check_network"),
                LocaleManager.getText("retry_connect"), LocaleManager.getText("exit"))
            }
             6043 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_check_network"),
                    LocaleManager.getText("retry_connect"), LocaleManager.getText("exit"))
            }
            // This code shares the game_check_network message with the retry codes but gets only
            // an acknowledge button and no cancel label.
            6076 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_check_network"),
                    LocaleManager.getText("common_i_know"), "")
            }
            6106 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_check_network"),
                    LocaleManager.getText("retry_connect"), LocaleManager.getText("exit"))
            }
            // The game_init_failed message covers 6096–6098, 6100–6104 and 6108. Code 6099 is not
            // listed in any branch, so it falls through to else.
            6108-> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
            6096-> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
             6097-> {
                callback(
                    true,
                LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
             6098-> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
             6100 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
             6101 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
             6102 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
            6103 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
            6104 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_init_failed"),
                    LocaleManager.getText("exit"), "")
            }
            // This is the only branch that uses the game_connect_error_restart message.
            1110,
            1111,
            1112,
            1113 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_connect_error_restart"),
                LocaleManager.getText("common_i_know"), "")
            }
            // This is the only branch that uses the decode_failed message.
            6095 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("decode_failed"),
                    LocaleManager.getText("exit"), "")
            }
            // This code uses the same message as the retry codes, but with exit as its only button
            // label.
            6114 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("game_check_network"),
                    LocaleManager.getText("exit"), "")
            }
            // This is the only branch whose confirm label key is ensure.
            6115-> {//服务器时间不一致
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("zennorio_dispatch_time_different"),
                LocaleManager.getText("ensure"), "")
            }
            // This is the only branch that uses the server_error message.
            6116 -> {
                callback(
                    true,
                    LocaleManager.getText("network_disconnect"),
                    LocaleManager.getText("server_error"),
                    LocaleManager.getText("exit"), "")
            }
            else -> {
                // Unknown codes still invoke the callback and so still build an activity. Callers
                // must check hasDialog = false to tell this case apart from a real error dialog.
                callback(false,"","","","")
            }
        }
    }

}
